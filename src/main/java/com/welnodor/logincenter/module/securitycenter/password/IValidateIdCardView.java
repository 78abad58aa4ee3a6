/*
 * Receives an ID card validation outcome as code, message and card info.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import com.welnodor.logincenter.model.IdCardInfo;

public interface IValidateIdCardView {
    void validateIdCard(String code, String message, IdCardInfo result);
}
