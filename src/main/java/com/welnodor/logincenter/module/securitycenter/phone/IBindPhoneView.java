/*
 * Callback contract through which bind-phone requests report back to a view. Each method receives
 * an error code and message, plus the parsed SMS or binding payload where the request returns one.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.SmsInfo;

public interface IBindPhoneView {

    void getAuthCode(String errorCode, String msg, SmsInfo smsInfo);    //获取短信验证码

    void bindPhoneData(String errorCode, String msg, BindPhoneInfo bindPhoneInfo);    //绑定手机

    void checkBind(String errorCode, String msg, BindPhoneInfo bindPhoneInfo);    //校验是否绑定手机

    void complainPhoneData(String errorCode, String msg, BindPhoneInfo bindPhoneInfo);    //投诉手机

    void checkAuthCode(String errorCode, String msg);    //校验短信验证码
}
