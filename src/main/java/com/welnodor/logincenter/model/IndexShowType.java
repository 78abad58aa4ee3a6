package com.welnodor.logincenter.model;

/**
 * 首页显示类型
 */
public interface IndexShowType {

    /**
     * aday显示id
     */
    int ADA_FRAGMENT = 0;

    /**
     * 手机号 显示id
     */
    int PHONE_FRAGMENT = 1;
}
