/*
 * Carries a single boolean click state that Android can pass between components as a Parcelable.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageClickEvent implements Parcelable {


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
        // The flag goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
    }

    public LanguageClickEvent() {
    }

    protected LanguageClickEvent(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.isClick = in.readByte() != 0;
    }

    /**
     * Android finds this field by name to rebuild instances.
     */
    public static final Parcelable.Creator<LanguageClickEvent> CREATOR = new Parcelable.Creator<LanguageClickEvent>() {
        @Override
        public LanguageClickEvent createFromParcel(Parcel source) {
            return new LanguageClickEvent(source);
        }

        @Override
        public LanguageClickEvent[] newArray(int size) {
            return new LanguageClickEvent[size];
        }
    };
}
