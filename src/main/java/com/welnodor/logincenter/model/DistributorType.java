/*
 * Holds distributor type codes; UN_ABO lists three of them comma-separated.
 */
package com.welnodor.logincenter.model;

/**
 * 分销商类型
 */
public interface DistributorType {

    String FOA = "FOA";

    String PFOA = "PFOA";

    String ABO = "ABO";

    String BFOA = "BFOA";

    String UN_ABO = "FOA,PFOA,BFOA";
}
