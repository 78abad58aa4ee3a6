package com.welnodor.logincenter.module.hklogin;

import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

/**
 * Callbacks a login view implements. Each one reports a code and a message together with the
 * parsed result. Both loginData overloads must be implemented, the second adding whether a WeChat
 * bind applies.
 */
public interface ILoginViewHK {

    /**
     * 返回登录结果
     * @param errCode
     * @param errMsg
     * @param userInfo
     */
    void loginData(String errCode, String errMsg, UserInfo userInfo);

    /**
     * 返回登录结果
     * @param errCode
     * @param errMsg
     * @param userInfo
     * @param isWeChatBind
     */
    void loginData(String errCode, String errMsg, UserInfo userInfo,boolean isWeChatBind);
    /**
     * 返回注册结果
     * @param errCode
     * @param errMsg
     * @param userInfo
     */
    void regAcount(String errCode, String errMsg, UserInfo userInfo);

    /**
     * 返回获取JWT 结果
     * @param errCode
     * @param errMsg
     * @param userInfo
     */
    void getJWTBack(String errCode, String errMsg, UserInfo userInfo);

    /**
     * 返回获取JWT 公钥结果
     * @param jwtKey
     */
    void getJWTPublicKeyBack(String jwtKey);

    /**
     * 获取Token返回结果
     * @param errCode
     * @param accessToken
     */
    void getLoginToken(String errCode, AccessTokenInfo accessToken);

    /**
     * 微信登录之前返回结果
     * @param errCode
     * @param errMsg
     * @param loginInfo
     */
    void doWechatLoginByCodeInfo(String errCode, String errMsg, LoginInfo loginInfo);
}
