/*
 * Carries a single public key string between Android components by flattening it into a Parcel and
 * rebuilding it through CREATOR.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RSAPublickeyInfo implements Parcelable {
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.publicKey);
    }

    public RSAPublickeyInfo() {
    }

    /**
     * Reads the one string written by writeToParcel; a null key written there comes back as null.
     */
    protected RSAPublickeyInfo(Parcel in) {
        this.publicKey = in.readString();
    }

    /**
     * Used by the framework to rebuild instances and typed arrays when unparceling.
     */
    public static final Parcelable.Creator<RSAPublickeyInfo> CREATOR = new Parcelable.Creator<RSAPublickeyInfo>() {
        @Override
        public RSAPublickeyInfo createFromParcel(Parcel source) {
            return new RSAPublickeyInfo(source);
        }

        @Override
        public RSAPublickeyInfo[] newArray(int size) {
            return new RSAPublickeyInfo[size];
        }
    };
}
