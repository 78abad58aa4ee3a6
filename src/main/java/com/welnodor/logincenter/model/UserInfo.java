/*
 * Collects account and session data (identifiers, codes, tokens, a login type and a master flag)
 * in one Parcelable object. Callers fill it through setters or the jwtToken constructor;
 * writeToParcel flattens all ten fields, and the protected constructor, called from CREATOR,
 * restores them. Both sides depend on the same field order, which differs from the declaration
 * order below.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
   private String ada;
   private String successCode;
   private String userTicket;
   private String amwayId;
    /**
     * Stored as given; no check ties it to the LoginType codes.
     */
    private int loginType;
    /**
     * Sent as one byte, not as a boolean, in the parcel.
     */
    private boolean isMaster;
    private String jwtToken;
    private String sessionId;
    private String jwsErrCode;
    private String jws;

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getSuccessCode() {
        return successCode;
    }

    public void setSuccessCode(String successCode) {
        this.successCode = successCode;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAmwayId() {
        return amwayId;
    }

    public void setAmwayId(String amwayId) {
        this.amwayId = amwayId;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getJwsErrCode() {
        return jwsErrCode;
    }

    public void setJwsErrCode(String jwsErrCode) {
        this.jwsErrCode = jwsErrCode;
    }

    public String getJws() {
        return jws;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel layout is five strings, a byte for isMaster, an int for loginType, then three more
     * strings; loginType follows isMaster here although it is declared first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ada);
        dest.writeString(this.successCode);
        dest.writeString(this.userTicket);
        dest.writeString(this.amwayId);
        dest.writeString(this.jwtToken);
        // A byte of 1 means true and 0 means false; the reader treats any nonzero byte as true.
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeInt(this.loginType);
        dest.writeString(this.sessionId);
        dest.writeString(this.jwsErrCode);
        dest.writeString(this.jws);
    }

    public UserInfo() {
    }

    /**
     * Sets only jwtToken; the other strings stay null, isMaster stays false and loginType stays 0.
     */
    public UserInfo(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    /**
     * Any change to writeToParcel must be made here too, in the same position, or later fields
     * shift; for example, swapping the byte and int reads would misread the int as the flag.
     */
    protected UserInfo(Parcel in) {
        this.ada = in.readString();
        this.successCode = in.readString();
        this.userTicket = in.readString();
        this.amwayId = in.readString();
        this.jwtToken = in.readString();
        this.isMaster = in.readByte() != 0;
        this.loginType = in.readInt();
        this.sessionId = in.readString();
        this.jwsErrCode = in.readString();
        this.jws = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
