/*
 * Carries one code string as a Parcelable event; the code can be set by constructor or setter and
 * is parcelled as a single string.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeChatBackEvent implements Parcelable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public WeChatBackEvent() {
    }

    public WeChatBackEvent(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
    }

    /**
     * Reads the string stored by writeToParcel; null stays null.
     */
    protected WeChatBackEvent(Parcel in) {
        this.code = in.readString();
    }

    /**
     * Lets the framework recreate the event, and arrays of it, from a Parcel.
     */
    public static final Creator<WeChatBackEvent> CREATOR = new Creator<WeChatBackEvent>() {
        @Override
        public WeChatBackEvent createFromParcel(Parcel source) {
            return new WeChatBackEvent(source);
        }

        @Override
        public WeChatBackEvent[] newArray(int size) {
            return new WeChatBackEvent[size];
        }
    };
}
