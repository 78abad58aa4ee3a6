/*
 * Callbacks a login view implements to receive the login result, the phone-login result and the
 * RSA public key, each with a code and message.
 */
package com.welnodor.logincenter.module.login.view;

import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginAdaView {

    //拿到登录结果
    void   loginData(String errCode, String errMsg, LoginInfo data);
    //拿到手机号登录结果
    void   loginByPhoneData(String errCode, String errMsg, UserInfo data);
    //拿到RSA公钥
    void   getPswPublicKeyBack(String code, String message, String publicKey);

}
