/*
 * Declares the callbacks a login view implements to receive the outcomes of device binding,
 * bind-info lookup, password-free login, ticket-to-JWT exchange and public-key retrieval; most
 * operations report through separate success and failure methods.
 */
package com.welnodor.logincenter.module.login.view;

import com.welnodor.logincenter.model.JWTInfo;
import com.welnodor.logincenter.model.LoginByJwtResult;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginView {

    //免密登录绑定设备结果
    void loginBindSucess(boolean isFingerprintAuth);

    void loginBindFail(String errcode, String errmsg);

    //查询设备绑定结果
    void getBindInfoSucess(LoginHttpResult result);

    void getBindInfoFail(String errcode, String errmsg);

    //免密登录结果
    void loginByJwtSuccess(LoginHttpResult<LoginByJwtResult> result);

    void loginByJwtFail(String errcode, String errmsg);

    //userTicket 换取 JWT 结果
    void getJwtByUserTicketSuccess(JWTInfo result);

    /**
     * Unlike this pair, the JWT callback below reports success and failure in one call, told apart
     * by its status string.
     */
    void getJwtByUserTicketFail(String errcode, String errmsg);

    //拿到JWT返回结果
    void getJWTBack(String status, String errMessage, UserInfo result);

    //拿到JWT公钥
    void getJWTPublicKeyBack(String pubKey);
}
