/*
 * Carries paired master and spouse account data, each side with mobile, name, ID card, binding,
 * flag and status strings, plus shared fields, and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must list fields in exactly the same order
 * and with the same types, because a Parcel holds values by position with no names. CREATOR is the
 * hook Android uses to rebuild an instance or an array from a Parcel.
 */
package com.welnodor.logincenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BindPhoneInfo implements Parcelable {


    private String ada;

    /**
     * Kept as an unparsed string; this class checks no date format.
     */
    private String expireDate;
    /**
     * 1-新流程，0-老流程
     */
    private int accountType;

    private String masterMobile;

    private String spouseMobile;

    private String masterName;

    private String spouseName;

    private String distributorType;

    private String masterIdcard;

    private String spouseIdcard;

    private String masterBindFoa;

    private String spouseBindFoa;

    /**
     * Flag and status fields are plain strings whose allowed values come from whoever fills them;
     * nothing here validates them.
     */
    private String masterMobileFlag;

    private String spouseMobileFlag;

    private String masterMobileExpireFlag;

    private String spouseMobileExpireFlag;

    private String masterAda;
    private String spouseAda;

    private String masterInvalidStatus;
    private String spouseInvalidStatus;

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getMasterMobile() {
        return masterMobile;
    }

    public void setMasterMobile(String masterMobile) {
        this.masterMobile = masterMobile;
    }

    public String getSpouseMobile() {
        return spouseMobile;
    }

    public void setSpouseMobile(String spouseMobile) {
        this.spouseMobile = spouseMobile;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getSpouseName() {
        return spouseName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public String getDistributorType() {
        return distributorType;
    }

    public void setDistributorType(String distributorType) {
        this.distributorType = distributorType;
    }

    public String getMasterIdcard() {
        return masterIdcard;
    }

    public void setMasterIdcard(String masterIdcard) {
        this.masterIdcard = masterIdcard;
    }

    public String getSpouseIdcard() {
        return spouseIdcard;
    }

    public void setSpouseIdcard(String spouseIdcard) {
        this.spouseIdcard = spouseIdcard;
    }

    public String getMasterBindFoa() {
        return masterBindFoa;
    }

    public void setMasterBindFoa(String masterBindFoa) {
        this.masterBindFoa = masterBindFoa;
    }

    public String getSpouseBindFoa() {
        return spouseBindFoa;
    }

    public void setSpouseBindFoa(String spouseBindFoa) {
        this.spouseBindFoa = spouseBindFoa;
    }

    public String getMasterMobileFlag() {
        return masterMobileFlag;
    }

    public void setMasterMobileFlag(String masterMobileFlag) {
        this.masterMobileFlag = masterMobileFlag;
    }

    public String getSpouseMobileFlag() {
        return spouseMobileFlag;
    }

    public void setSpouseMobileFlag(String spouseMobileFlag) {
        this.spouseMobileFlag = spouseMobileFlag;
    }

    public String getMasterMobileExpireFlag() {
        return masterMobileExpireFlag;
    }

    public void setMasterMobileExpireFlag(String masterMobileExpireFlag) {
        this.masterMobileExpireFlag = masterMobileExpireFlag;
    }

    public String getSpouseMobileExpireFlag() {
        return spouseMobileExpireFlag;
    }

    public void setSpouseMobileExpireFlag(String spouseMobileExpireFlag) {
        this.spouseMobileExpireFlag = spouseMobileExpireFlag;
    }

    public String getMasterAda() {
        return masterAda;
    }

    public void setMasterAda(String masterAda) {
        this.masterAda = masterAda;
    }

    public String getSpouseAda() {
        return spouseAda;
    }

    public void setSpouseAda(String spouseAda) {
        this.spouseAda = spouseAda;
    }

    public String getMasterInvalidStatus() {
        return masterInvalidStatus;
    }

    public void setMasterInvalidStatus(String masterInvalidStatus) {
        this.masterInvalidStatus = masterInvalidStatus;
    }

    public String getSpouseInvalidStatus() {
        return spouseInvalidStatus;
    }

    public void setSpouseInvalidStatus(String spouseInvalidStatus) {
        this.spouseInvalidStatus = spouseInvalidStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, the only special content this bitmask
        // reports.
        return 0;
    }

    /**
     * Writes every field in declaration order, strings through writeString, which also accepts
     * null, and accountType as an int. A new field must be added here and in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ada);
        dest.writeString(this.expireDate);
        // The single int among the strings; reading it with readString on the other side would
        // misalign every later field.
        dest.writeInt(this.accountType);
        dest.writeString(this.masterMobile);
        dest.writeString(this.spouseMobile);
        dest.writeString(this.masterName);
        dest.writeString(this.spouseName);
        dest.writeString(this.distributorType);
        dest.writeString(this.masterIdcard);
        dest.writeString(this.spouseIdcard);
        dest.writeString(this.masterBindFoa);
        dest.writeString(this.spouseBindFoa);
        dest.writeString(this.masterMobileFlag);
        dest.writeString(this.spouseMobileFlag);
        dest.writeString(this.masterMobileExpireFlag);
        dest.writeString(this.spouseMobileExpireFlag);
        dest.writeString(this.masterAda);
        dest.writeString(this.spouseAda);
        dest.writeString(this.masterInvalidStatus);
        dest.writeString(this.spouseInvalidStatus);
    }

    /**
     * Leaves every string null and accountType 0 until setters run.
     */
    public BindPhoneInfo() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them; since reads are positional, a
     * mismatch silently puts values into the wrong fields rather than failing.
     */
    protected BindPhoneInfo(Parcel in) {
        this.ada = in.readString();
        this.expireDate = in.readString();
        // Read as an int to match writeInt; it sits third, after ada and expireDate.
        this.accountType = in.readInt();
        this.masterMobile = in.readString();
        this.spouseMobile = in.readString();
        this.masterName = in.readString();
        this.spouseName = in.readString();
        this.distributorType = in.readString();
        this.masterIdcard = in.readString();
        this.spouseIdcard = in.readString();
        this.masterBindFoa = in.readString();
        this.spouseBindFoa = in.readString();
        this.masterMobileFlag = in.readString();
        this.spouseMobileFlag = in.readString();
        this.masterMobileExpireFlag = in.readString();
        this.spouseMobileExpireFlag = in.readString();
        this.masterAda = in.readString();
        this.spouseAda = in.readString();
        // The last value read; anything appended after it in writeToParcel needs a matching read
        // here.
        this.masterInvalidStatus = in.readString();
        this.spouseInvalidStatus = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the type, so renaming or
     * removing it breaks unmarshalling.
     */
    public static final Parcelable.Creator<BindPhoneInfo> CREATOR = new Parcelable.Creator<BindPhoneInfo>() {
        @Override
        public BindPhoneInfo createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which consumes the fields in
            // sequence.
            return new BindPhoneInfo(source);
        }

        @Override
        public BindPhoneInfo[] newArray(int size) {
            // Returns an array whose every slot is null; filling it is left to the caller.
            return new BindPhoneInfo[size];
        }
    };
}
