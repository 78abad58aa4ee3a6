/*
 * Callbacks for the two presenter results; code "200" means success, anything else is a failure.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import com.welnodor.logincenter.model.SmsInfo;

public interface VerifyPhoneView {
    void getAuthCode(String code, String msg, SmsInfo smsInfo);

    void checkAuthCode(String code, String msg);
}
