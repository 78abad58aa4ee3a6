package com.welnodor.logincenter.module.hklogin;

import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginPhoneViewHK {

    /**
     * 返回登录结果
     * @param errCode
     * @param errMsg
     * @param userInfo
     */
    void loginData(String errCode, String errMsg, UserInfo userInfo);

    /**
     * 返回获取验证码结果
     * @param errCode
     * @param errMsg
     * @param smsInfo
     */
    void getAuthCode(String errCode, String errMsg, SmsInfo smsInfo);

}
