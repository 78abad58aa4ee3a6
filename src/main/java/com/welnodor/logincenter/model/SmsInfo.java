/*
 * Holds one SMS code string as a Parcelable; the value is written as a single string and read back
 * by the constructor that CREATOR invokes.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsInfo implements Parcelable {
    private String  smsCode;

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null code is allowed and is read back as null.
        dest.writeString(this.smsCode);
    }

    public SmsInfo() {
    }

    /**
     * Mirrors writeToParcel with a single string read.
     */
    protected SmsInfo(Parcel in) {
        this.smsCode = in.readString();
    }

    public static final Parcelable.Creator<SmsInfo> CREATOR = new Parcelable.Creator<SmsInfo>() {
        @Override
        public SmsInfo createFromParcel(Parcel source) {
            return new SmsInfo(source);
        }

        @Override
        public SmsInfo[] newArray(int size) {
            return new SmsInfo[size];
        }
    };
}
