package com.welnodor.logincenter.module.securitycenter.password;

/**
 * 密码管理view
 **/
public interface PwsManageView {

    void changePassWordSuccess();

    void changePassWordFail(String code, Object obj);

    void changePwsData(String code, String answer);

    void changeSecurityQuesData(String code, String answer);
}
