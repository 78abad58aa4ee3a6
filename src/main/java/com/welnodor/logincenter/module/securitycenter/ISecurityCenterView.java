/*
 * Callbacks from the security center presenter: the phone-binding query, the password status and
 * the identity check outcome, each with the server code and message.
 */
package com.welnodor.logincenter.module.securitycenter;

import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.FoaPwsInfo;
import com.welnodor.logincenter.model.VerifyIdCardResult;

public interface ISecurityCenterView {

    void verifySuccess(VerifyIdCardResult result);    //身份证校验通过

    void verifyFail(String code, Object msg);    //身份证校验失败

    void queryBindByAda(String code, String msg, BindPhoneInfo bindPhoneInfo);    //查询手机绑定

    void checkFoaPwsData(String code, String msg, FoaPwsInfo foaPwsInfo);    //查询密码状态
}
