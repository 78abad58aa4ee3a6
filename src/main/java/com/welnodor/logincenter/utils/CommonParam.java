/*
 * Builds the shared parameters and headers for login-center requests. getCommonMap gives the
 * channel id and the uuid stored under tag_uuid, and getHeadMap sends the token as Authorization
 * plus device details as one JSON string in appsecret, with the two-argument form adding a jws
 * header. Every call returns new maps, so callers can add entries freely.
 */
package com.welnodor.logincenter.utils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.welnodor.logincenter.data.AppModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的公共参数与请求头
 */
public class CommonParam {

    public static Map<String, String> getCommonMap() {
        Map<String, String> commonMap = new HashMap<>();
        //渠道id
        commonMap.put("channelId", AppModule.getInstance().app_channel_id);
        //请求唯一标记id
        commonMap.put("uuid", SPUtils.getInstance().getString("tag_uuid"));
        return commonMap;
    }

    public static Map<String, Object> getObiectTypeCommonMap() {
        return new HashMap<String, Object>(getCommonMap());
    }

    public static Map<String, String> getHeadMap(String token) {
        Map<String, String> device = new HashMap<>();
        device.put("Action", "app_android_test_id");
        device.put("Channel", AppModule.getInstance().app_channel_id);
        device.put("ChannelType", DeviceUtils.getModel());
        device.put("SessionID", DeviceUtils.getSDKVersionName());
        device.put("DevID", DeviceUtils.getAndroidID());
        device.put("OS", "android");
        device.put("IP", DeviceUtils.getManufacturer());
        device.put("MAC", DeviceUtils.getMacAddress());

        Map<String, String> headMap = new HashMap<>();
        // A null token, like a null jws below, becomes an empty header value instead of a missing
        // header.
        headMap.put("Authorization", token == null ? "" : token);
        headMap.put("appsecret", new Gson().toJson(device));
        return headMap;
    }

    public static Map<String, String> getHeadMap(String token, String jws) {
        Map<String, String> headMap = getHeadMap(token);
        headMap.put("jws", jws == null ? "" : jws);
        return headMap;
    }
}
