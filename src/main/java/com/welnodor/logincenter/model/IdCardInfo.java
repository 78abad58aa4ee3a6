/*
 * Wraps one Boolean check result, which stays null until set, unlike a primitive false.
 */
package com.welnodor.logincenter.model;

public class IdCardInfo {

    //身份证利润泡检测是否通过
    private Boolean checkFlag;

    public Boolean getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
