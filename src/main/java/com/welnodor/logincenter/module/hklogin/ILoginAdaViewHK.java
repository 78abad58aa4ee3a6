package com.welnodor.logincenter.module.hklogin;

import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginAdaViewHK {

    /**
     * 返回ada登录结果
     *
     * @param errCode
     * @param errMsg
     * @param loginInfo
     */
    void loginData(String errCode, String errMsg, LoginInfo loginInfo);

    /**
     * 返回手机号登录结果
     *
     * @param errCode
     * @param errMsg
     * @param userInfo
     * @param loginInfo
     */
    void loginByPhoneData(String errCode, String errMsg, UserInfo userInfo, LoginInfo loginInfo);

}
