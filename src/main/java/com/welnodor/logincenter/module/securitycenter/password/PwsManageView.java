/*
 * Callbacks through which PwsManagePresenter reports password-change and security-question results
 * as a code with a message.
 */
package com.welnodor.logincenter.module.securitycenter.password;

/**
 * 密码管理view
 **/
public interface PwsManageView {

    void changePassWordSuccess();

    void changePassWordFail(String code, Object msg);

    void changePwsData(String code, String errmsg);

    void changeSecurityQuesData(String code, String errmsg);
}
