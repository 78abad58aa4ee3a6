/*
 * Holds the login-center base address, which can be changed at run time, and fixed test and
 * production addresses of its content, privacy policy and user agreement pages.
 */
package com.welnodor.logincenter.utils;

public class CommonStringUtil {
    /**
     * 登录中心服务地址，以 / 结尾；宿主可在打开登录页面前修改
     */
    public static String BASE_URL = "https://logincenter.example/";

    /**
     * Each DEBUG and RELEASE pair differs only in the uat subdomain.
     */
    public static final String DEBUG_URL_LOGIN_CONTENT = "https://uat.logincenter.example/h5/loginContent.html";
    public static final String RELEASE_URL_LOGIN_CONTENT = "https://logincenter.example/h5/loginContent.html";
    public static final String DEBUG_URL_LOGIN_PRIVATE = "https://uat.logincenter.example/h5/privacyPolicy.html";
    public static final String RELEASE_URL_LOGIN_PRIVATE = "https://logincenter.example/h5/privacyPolicy.html";
    public static final String DEBUG_URL_LOGIN_USER_AGREEMENT = "https://uat.logincenter.example/h5/userAgreement.html";
    public static final String RELEASE_URL_LOGIN_USER_AGREEMENT = "https://logincenter.example/h5/userAgreement.html";
}
