package com.welnodor.logincenter.model;

/**
 * 户主信息
 * <p>
 * 登录接口返回的户主，非户主
 */
public interface HouseHoldType {


    /**
     * 户主
     */
    int MASTER = 1;


    /**
     * 非户主
     */
    int NO_MASTER = 2;
}
