/*
 * Carries a single boolean click flag as a Parcelable event, flattened to one byte by
 * writeToParcel and restored by the protected constructor through CREATOR.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeChatClickEvent implements Parcelable {
    /**
     * Defaults to false until setClick is called.
     */
    private boolean isClick;

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoded as byte 1 for true and 0 for false.
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
    }

    public WeChatClickEvent() {
    }

    protected WeChatClickEvent(Parcel in) {
        // Any nonzero byte reads as true.
        this.isClick = in.readByte() != 0;
    }

    public static final Creator<WeChatClickEvent> CREATOR = new Creator<WeChatClickEvent>() {
        @Override
        public WeChatClickEvent createFromParcel(Parcel source) {
            return new WeChatClickEvent(source);
        }

        @Override
        public WeChatClickEvent[] newArray(int size) {
            return new WeChatClickEvent[size];
        }
    };
}
