/*
 * Result of a password login: account-level flags plus the list of user records behind the
 * account. The HK login screen branches on it: with isHasSpouse it hands the whole usersInfo list
 * to the house selection screen, otherwise it takes the first user record and checks that record's
 * isBindPhone. The class and LoginUser are both Serializable, so the list can go into an Intent
 * extra.
 */
package com.welnodor.logincenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginInfo implements Serializable{
    private String ada;
    private String distributorType;
    private boolean activeStatus;
    private String userTicket;
    /**
     * When true the HK login stops and asks the user to pick an account from usersInfo.
     */
    private boolean isHasSpouse;
    private boolean isMaster;
    private String unionId;
    private boolean isBindPhone;
    /**
     * Starts as an empty ArrayList, so getUsersInfo is non-null unless it is replaced; the HK
     * screen casts this list to ArrayList when putting it in an Intent.
     */
    private List<LoginUser> usersInfo=new ArrayList<LoginUser>();
    private boolean isExpiredPwd;
    private String isForcedChangePwd;//是否需要修改密码
    private String changePwdToken;
    private String mustChangedPwd;//Y 必须修改密码
    private boolean pwdLess6Bits;//密码少于6位
    private String jws;

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getDistributorType() {
        return distributorType;
    }

    public void setDistributorType(String distributorType) {
        this.distributorType = distributorType;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }

    public boolean isHasSpouse() {
        return isHasSpouse;
    }

    /**
     * The setter name drops the field's is prefix, so bean-style property names differ from the
     * field name.
     */
    public void setHasSpouse(boolean hasSpouse) {
        isHasSpouse = hasSpouse;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public List<LoginUser> getUsersInfo() {
        return usersInfo;
    }

    public void setUsersInfo(List<LoginUser> usersInfo) {
        this.usersInfo = usersInfo;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        isBindPhone = bindPhone;
    }

    public boolean isExpiredPwd() {
        return isExpiredPwd;
    }

    public void setExpiredPwd(boolean expiredPwd) {
        isExpiredPwd = expiredPwd;
    }

    public String getIsForcedChangePwd() {
        return isForcedChangePwd;
    }

    public void setIsForcedChangePwd(String forcedChangePwd) {
        isForcedChangePwd = forcedChangePwd;
    }

    public String getChangePwdToken() {
        return changePwdToken;
    }

    public void setChangePwdToken(String changePwdToken) {
        this.changePwdToken = changePwdToken;
    }

    public String getMustChangedPwd() {
        return mustChangedPwd;
    }

    public void setMustChangedPwd(String mustChangedPwd) {
        this.mustChangedPwd = mustChangedPwd;
    }

    public boolean isPwdLess6Bits() {
        return pwdLess6Bits;
    }

    public void setPwdLess6Bits(boolean pwdLess6Bits) {
        this.pwdLess6Bits = pwdLess6Bits;
    }

    public String getJws() {
        return jws;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    /**
     * One user behind a login; the HK screen reads isMaster to pick the not-bound error code and
     * userTicket for the bind-phone page.
     */
    public static class LoginUser implements Serializable {
        private String name;
        private String amwayId;
        private String mobile;
        /**
         * Per-user phone binding flag; the single-user login path reads this one, not the
         * account-level isBindPhone.
         */
        private boolean isBindPhone;
        private boolean isMaster;
        /**
         * Ticket the HK screen copies onto the session user and later passes to the bind page.
         */
        private String userTicket;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmwayId() {
            return amwayId;
        }

        public void setAmwayId(String amwayId) {
            this.amwayId = amwayId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isBindPhone() {
            return isBindPhone;
        }

        public void setBindPhone(boolean bindPhone) {
            isBindPhone = bindPhone;
        }

        public boolean isMaster() {
            return isMaster;
        }

        public void setMaster(boolean master) {
            isMaster = master;
        }

        public String getUserTicket() {
            return userTicket;
        }

        public void setUserTicket(String userTicket) {
            this.userTicket = userTicket;
        }
    }
}
