package com.welnodor.logincenter.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化 第三方-> 注册登录 -> 点击按钮 -> 界面点击跳转
 */
public class ZhugeSDKHelper {


    public static void initZhuGeIO() {
        //暂不使用
    }

    public static void identify(String uid, JSONObject userInfo) {

    }


    /**
     * 登录事件
     *
     * @param eventName      事件名称
     * @param loginWay       登录方式
     * @param behaviorType   行为类型
     * @param behaviorObject 行为对象
     * @param pageName       页面名称
     */
    public static void trackLoginEvent(String eventName, String loginWay, String behaviorType,
                                       String behaviorObject, String pageName) {

        try {
            JSONObject loginEvent = new JSONObject();
            loginEvent.put("事件类型", "登录");
            loginEvent.put("登录方式", loginWay);
            loginEvent.put("行为类型", behaviorType);
            loginEvent.put("行为对象", behaviorObject);
            loginEvent.put("页面名称", pageName);
            track(eventName, loginEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 连接设备
     *
     * @param eventName      事件名称
     * @param eventDetail    事件详情
     * @param behaviorType   行为类型
     * @param behaviorObject 行为对象
     * @param pageName       页面名称
     */
    public static void trackConnectDeviceEvent(String eventName, String eventDetail, String behaviorType, String behaviorObject, String pageName) {

        try {
            JSONObject connectDevice = new JSONObject();
            connectDevice.put("事件类型", "连接设备");
            connectDevice.put("事件详情", eventDetail);
            connectDevice.put("行为类型", behaviorType);
            connectDevice.put("行为对象", behaviorObject);
            connectDevice.put("页面名称", pageName);
            track(eventName, connectDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void flush() {
        //暂不使用
    }

    public static void track(String eventName) {
        //暂不使用
    }

    /**
     * 暂时留的一个方法
     *
     * @param eventName  事件名称
     * @param propertyVal 具体event_type 点击事件 或者页面浏览
     */
    public static void track(String eventName, JSONObject propertyVal) {
        //暂不使用
    }

    /**
     * 浏览事件埋点
     * @param pageName 页面名称
     * @param pageCategory 页面类别
     * @param userIdentity 用户身份
     */
    public static void trackPageView(String pageName, String pageCategory,String userIdentity){
        try {
            JSONObject pageView = new JSONObject();
            pageView.put("事件类型", "页面浏览");
            pageView.put("页面类别", pageCategory);
            pageView.put("页面版本", "Android");
            pageView.put("用户身份", userIdentity);
            ZhugeSDKHelper.track(pageName, pageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 诸葛IO 点击事件通用埋点
     *
     * @param eventName      事件名称
     * @param eventDetail    事件详情
     * @param behaviorType   行为类型
     * @param behaviorObject 行为链接对象
     * @param pageName       页面名称
     */
    public static void trackClickEvent(String eventName, String eventDetail, String behaviorType, String behaviorObject, String pageName) {
        try {
            JSONObject clickEvent = new JSONObject();
            clickEvent.put("事件类型", "点击事件");
            clickEvent.put("事件详情", eventDetail);
            clickEvent.put("行为类型", behaviorType);
            clickEvent.put("行为对象", behaviorObject);
            clickEvent.put("页面名称", pageName);
            ZhugeSDKHelper.track(eventName, clickEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
