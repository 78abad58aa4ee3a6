/*
 * Holds three strings (ada, a result code and a token) and moves them across a Parcel.
 * writeToParcel and the protected constructor handle the fields in the same fixed order, and
 * CREATOR calls that constructor when unparceling.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SSOInfo implements Parcelable {
   private String ada;
   private String resultCode;
   private String token;

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: ada, resultCode, token; reordering without changing
        // the constructor would put values into the wrong fields.
        dest.writeString(this.ada);
        dest.writeString(this.resultCode);
        dest.writeString(this.token);
    }

    public SSOInfo() {
    }

    /**
     * Reads the three strings in write order.
     */
    protected SSOInfo(Parcel in) {
        this.ada = in.readString();
        this.resultCode = in.readString();
        this.token = in.readString();
    }

    public static final Parcelable.Creator<SSOInfo> CREATOR = new Parcelable.Creator<SSOInfo>() {
        @Override
        public SSOInfo createFromParcel(Parcel source) {
            return new SSOInfo(source);
        }

        @Override
        public SSOInfo[] newArray(int size) {
            return new SSOInfo[size];
        }
    };
}
