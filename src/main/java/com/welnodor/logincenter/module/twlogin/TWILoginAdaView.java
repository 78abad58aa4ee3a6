package com.welnodor.logincenter.module.twlogin;

import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

/**
 * 登录与注册相关回调接口
 */
public interface TWILoginAdaView {

    /**
     * 获取UserTicket
     *
     * @param code
     * @param msg
     * @param loginInfo
     */
    void loginData(String code, String msg, LoginInfo loginInfo);

    /**
     * 获取JWT
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void loginByPhoneData(String code, String msg, UserInfo userInfo);

}
