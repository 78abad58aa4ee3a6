package com.welnodor.logincenter.module.twlogin;

import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

/**
 * 登录相关接口
 */
public interface TWILoginView {

    /**
     * 获取接口访问token
     *
     * @param code
     * @param accessTokenInfo
     */
    void getLoginToken(String code, AccessTokenInfo accessTokenInfo);

    /**
     * 获取UserTicket
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void loginData(String code, String msg, UserInfo userInfo);
    /**
     * 默认不需要重新获取token的登录 获取UserTicket
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void loginData(String code, String msg, UserInfo userInfo,boolean doSecondRequestToken);

    /**
     * 获取微信登录UserTicket
     *
     * @param code
     * @param msg
     * @param loginInfo
     */
    void doWechatLoginByCodeInfo(String code, String msg, LoginInfo loginInfo);

    /**
     * 获取登录JWT
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void getJWTBack(String code, String msg, UserInfo userInfo);

    /**
     * 获取后台绑定jwt公钥
     *
     * @param publicKey
     */
    void getJWTPublicKeyBack(String publicKey);

    /**
     * 获取ssoToken
     *
     * @param code
     * @param url
     * @param token
     */
    void getSSOTokenBack(String code, String url, String token);

    /**
     * 注册账号回调
     *
     * @param code
     * @param msg
     * @param userInfo
     */
    void regAcount(String code, String msg, UserInfo userInfo);
}
