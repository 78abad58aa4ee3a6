package com.welnodor.logincenter.model;

public interface LoginType {
     int PHONE_PASSWORD=1;//手机密码登录
     int ADA_PASSWORD=2;//ada密码登录
     int PHONE_SMS_CODE=3;//短信验证码登录
     int WECHAT=4;//微信登录
     int REGISTER=5;//注册完成返回
     int FINGER_PRINT=6;//指纹
     int GESTURE=7;//手势

}
