/*
 * Code and message returned by the identity card check, read-only.
 */
package com.welnodor.logincenter.model;

public class VerifyIdCardResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
