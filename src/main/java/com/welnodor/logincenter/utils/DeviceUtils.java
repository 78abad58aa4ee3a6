/*
 * Forwards to HttpService for the equipment id and equipment info, adding nothing of its own.
 */
package com.welnodor.logincenter.utils;

import com.welnodor.logincenter.net.HttpService;

/**
 * 免密登录绑定用的设备信息
 */
public class DeviceUtils {
    public static String GetEquipmentID() {
        return HttpService.GetEquipmentID();
    }

    public static String getEquipmentInfo() {
        return HttpService.GetEquipmentInfo();
    }
}
