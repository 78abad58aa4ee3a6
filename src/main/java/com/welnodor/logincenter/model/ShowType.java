package com.welnodor.logincenter.model;

public interface ShowType {
    int DEFAULT=0;//根据设备横竖屏
    int PHONE=1;//手机
    int PAD=2;//平板
}
