/*
 * Reports identity verification outcomes: success carries the result, failure a code and untyped
 * message.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import com.welnodor.logincenter.model.VerifyIdCardResult;

public interface IdentityVerifyView {
    void verifySuccess(VerifyIdCardResult result);
    void verifyFail(String code, Object msg);
}
