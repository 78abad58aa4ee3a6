/*
 * Callback contract: implementers receive a refresh message string and a boolean logout outcome.
 */
package com.welnodor.logincenter.module.jwt;

public interface JwtServiceCallBack {
    void refreshJwtCallBack(String msg);

    void logOutCallBack(boolean isLogOutSuccess);
}
