/*
 * Password state the security center reads to label its password entry as set or change.
 */
package com.welnodor.logincenter.model;

/**
 * FOA 密码状态
 */
public class FoaPwsInfo {
    private boolean hasPassword;
    private String question;//已设置的密保问题："<id>.<问题>"，同 SelectQuestionActivity 的选项

    public boolean isHasPassword() {
        return hasPassword;
    }

    public String getQuestion() {
        return question;
    }
}
