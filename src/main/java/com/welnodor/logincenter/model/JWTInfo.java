/*
 * Read-only holder of the token pair plus the device token used for password-free login.
 */
package com.welnodor.logincenter.model;

public class JWTInfo {
    private String accessToken;
    private String refreshToken;
    private String equipmentToken;//免密登录设备令牌

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getEquipmentToken() {
        return equipmentToken;
    }
}
