/*
 * Row of t_base_user for a remembered login account; the user name is held AES-encrypted, which is
 * why the account list decrypts it before display.
 */
package com.welnodor.logincenter.model;

import com.welnodor.afinal.annotation.Table;

import java.util.Date;

/**
 * 记住的登录账号
 */
@Table(name = "t_base_user")
public class DbUserInfo {
    private int id;
    private String userName;//AES 加密
    private String password;
    private int loginType;//0 手机号+密码，1 ADA+密码，2 短信验证码
    private Date createTime;
    private int area_index;//香港区号序号

    public String getUserName() {
        return userName;
    }

    public void setUsereName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Stores into area_index the selector index used by the login screen, not a dialling code.
     */
    public void setAreaCodeIndex(int areaCodeIndex) {
        this.area_index = areaCodeIndex;
    }
}
