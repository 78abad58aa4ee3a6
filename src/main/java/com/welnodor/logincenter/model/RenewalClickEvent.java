/*
 * Wraps one ada string as a Parcelable event object; writeToParcel stores it, and the Parcel
 * constructor, reached via CREATOR, reads it back.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RenewalClickEvent implements Parcelable {
    private String ada;

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ada);
    }

    public RenewalClickEvent() {
    }

    /**
     * Convenience constructor so callers can set the value in one step instead of calling setAda.
     */
    public RenewalClickEvent(String ada) {
        this.ada = ada;
    }

    /**
     * Must read exactly what writeToParcel wrote, which is one string.
     */
    protected RenewalClickEvent(Parcel in) {
        this.ada = in.readString();
    }

    public static final Creator<RenewalClickEvent> CREATOR = new Creator<RenewalClickEvent>() {
        @Override
        public RenewalClickEvent createFromParcel(Parcel source) {
            return new RenewalClickEvent(source);
        }

        @Override
        public RenewalClickEvent[] newArray(int size) {
            return new RenewalClickEvent[size];
        }
    };
}
