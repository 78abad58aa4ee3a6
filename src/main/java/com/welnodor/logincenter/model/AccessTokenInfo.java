/*
 * Read-only token record reachable only through its getters; the expiry is kept as a string and
 * not parsed.
 */
package com.welnodor.logincenter.model;

/**
 * auth/Token 返回的访问令牌
 */
public class AccessTokenInfo {
    private String accessToken;
    private String expireTime;
    private String refreshToken;
    private String userType;

    public AccessTokenInfo() {
    }

    /**
     * userType is not set here, so objects built by this constructor read it as null.
     */
    public AccessTokenInfo(String accessToken, String expireTime, String refreshToken) {
        this.accessToken = accessToken;
        this.expireTime = expireTime;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserType() {
        return userType;
    }
}
