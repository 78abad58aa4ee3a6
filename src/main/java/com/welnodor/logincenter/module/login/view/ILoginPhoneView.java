/*
 * Callbacks a phone login view implements to receive the verification-code request result and the
 * login result.
 */
package com.welnodor.logincenter.module.login.view;

import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginPhoneView {

    //拿到验证码结果
    void   getAuthCode(String code, String msg, SmsInfo data);
    //拿到登录结果
    void   loginData(String code, String msg, UserInfo data);

}
