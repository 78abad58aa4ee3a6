/*
 * Relative paths of the hk group, appended to CommonStringUtil.BASE_URL; it has no JWT or WeChat
 * code lookup paths and adds a reminder-time path for postponed phone binding.
 */
package com.welnodor.logincenter.net;

/**
 * 香港登录接口，路径相对于 CommonStringUtil.BASE_URL
 */
public interface LoginApiHK {
    String URL_ADA_PWD = "hk/login/adaPassword";
    String URL_PHONE_PWD = "hk/login/phonePassword";
    String URL_PHONE_SMS_LOGIN = "hk/sms/send";//发送短信验证码
    String URL_PHONE_SMS = "hk/login/smsCode";//短信验证码登录
    String URL_PHONE_REGISTER = "hk/register/phone";
    String URL_GET_USER_TIKET_BY_ADA = "hk/login/userTicketByAda";
    String URL_BIND_WECHAT = "hk/wechat/bind";
    String URL_SAVE_REMIND_TIME = "hk/phone/saveRemindTime";//稍后绑定手机提醒
}
