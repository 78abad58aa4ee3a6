package com.welnodor.logincenter.module.twlogin;

import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;

/**
 * 登录回调接口
 */
public interface TWILoginPhoneView {

    /**
     * 获取短信验证码
     *
     * @param code
     * @param msg
     * @param msgInfo
     */
    void getAuthCode(String code, String msg, SmsInfo msgInfo);

    /**
     * 获取登录信息
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void loginData(String code, String msg, UserInfo userInfo);

}
