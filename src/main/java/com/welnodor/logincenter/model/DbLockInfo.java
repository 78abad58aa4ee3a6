/*
 * Row of the t_base_lock table recording a fingerprint or gesture login binding, with the int id
 * key that the Table annotation describes. The identity fields are kept AES-encrypted while jwt
 * and jws are stored as received.
 */
package com.welnodor.logincenter.model;

import com.welnodor.afinal.annotation.Table;

import java.io.Serializable;

/**
 * 免密登录（指纹、手势）绑定信息
 */
@Table(name = "t_base_lock")
public class DbLockInfo implements Serializable {
    private int id;
    private String ada;//AES 加密
    private String partyId;//AES 加密
    private String userName;//AES 加密
    private String jwt;
    private String jws;
    private boolean fingerprint;
    private boolean gesture;
    private boolean hasBind;

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getJws() {
        return jws;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    public boolean isFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(boolean fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setGesture(boolean gesture) {
        this.gesture = gesture;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }
}
