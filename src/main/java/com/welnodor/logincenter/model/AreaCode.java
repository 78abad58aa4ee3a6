package com.welnodor.logincenter.model;

public interface AreaCode {
    int ACCL = 0;   //中国大陆
    int ATL = 1;    //澳门
    int HK = 2;     //香港
}
