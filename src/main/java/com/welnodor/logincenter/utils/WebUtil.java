/*
 * Builds web page URLs for phone binding, passwords and late renewal, then launches them. Most
 * methods append a path to CommonStringUtil.BASE_URL and add the channel id read from the
 * AppModule singleton. The URL goes into an Intent for LoginWebActivity under "open_url", which is
 * started for a result with the caller's request code. The boolean "neet_result_tag" extra is true
 * for the binding pages and false for the password pages. openLateRenewal instead picks a host by
 * AppModule's isDebug flag and hands the URL to an ACTION_VIEW handler, with no result expected.
 */
package com.welnodor.logincenter.utils;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.webview.LoginWebActivity;

public class WebUtil {
    /**
     * Tag passed to LogUtils in openLateRenewal.
     */
    private final static String TAG = "WebUtil";

    /**
     * 暂不使用
     *
     * @param activity         上下文
     * @param ssoTokenAda      SSO_ADA获取的ssoToken，多点获取的SSO_ATL的值作上来
     * @param userType         用户类型：0，UP；1，ABO
     * @param unionId          微信返回的id
     * @param isNeedBindWechat 是否需要绑定微信：0，已绑定微信不需绑定；1需要绑定
     * @param requestCode      请求码
     */
    public static void openWechatBindAdaByATLAndHK(BaseActivity activity, String ssoTokenAda, final int userType,
                                                   final String unionId, final String isNeedBindWechat, final String atl, int requestCode) {


    }

    /**
     * ABO绑定
     *
     * @param activity    上下文
     * @param ssoToken    ssoToken
     * @param userType    用户类型：0，UP；1，ABO
     * @param requestCode 请求码
     */
    public static void openBindAda(BaseActivity activity, String ssoToken, int userType, int requestCode) {

        // %3$d needs an int, so userType is written as a number. For example, channel "c1", token
        // "t" and userType 1 give "...binding?channel=c1&ssoToken=t&userType=1".
        String url = String.format(CommonStringUtil.BASE_URL + "alc/bindphone/binding?channel=%1$s&ssoToken=%2$s&userType=%3$d",
                AppModule.getInstance().app_channel_id, ssoToken, userType);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        // The page's result reaches the caller's onActivityResult tagged with requestCode, so
        // callers need distinct codes to tell which page finished.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 微信登录后绑定ADA手机号
     *
     * @param activity         上下文
     * @param ssoToken         userTicket
     * @param userType         卡类型：1 主卡；2 副卡
     * @param unionId          微信返回的id
     * @param isNeedBindWechat 是否需要绑定微信：Y 需要；N 不需要
     * @param requestCode      请求码
     */
    public static void openWechatBindAda(BaseActivity activity, String ssoToken, int userType,
                                         String unionId, String isNeedBindWechat, int requestCode) {
        // Same query as openBindAda plus unionId and isNeedBindWechat, inserted as given. For
        // example, unionId "u" with flag "Y" ends the URL with "&unionId=u&isNeedBindWechat=Y".
        String url = String.format(CommonStringUtil.BASE_URL + "alc/bindphone/bindingForWeChat?channel=%1$s&ssoToken=%2$s&userType=%3$d&" +
                "unionId=%4$s&isNeedBindWechat=%5$s", AppModule.getInstance().app_channel_id, ssoToken, userType, unionId, isNeedBindWechat);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ATL绑定
     *
     * @param activity    上下文
     * @param token       token
     * @param userType    用户类型：0，UP；1，ABO
     * @param requestCode 请求码
     */
    public static void openBindAdaByATL(BaseActivity activity, String token, int userType, int requestCode) {

        String app_channel_id = AppModule.getInstance().app_channel_id;
        String url;
        // A userType of 0 leaves the userType parameter out entirely, while any other value, such
        // as 1, appends "&userType=1". This page uses the keys channelId and token, not the
        // channel and ssoToken keys of the bindphone pages.
        if (userType == 0) {
            url = String.format(CommonStringUtil.BASE_URL + "alc/logincenter/binding?channelId=%1$s&token=%2$s",
                    app_channel_id, token);
        } else {
            url = String.format(CommonStringUtil.BASE_URL + "alc/logincenter/binding?channelId=%1$s&token=%2$s&userType=%3$d",
                    app_channel_id, token, userType);
        }
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 修改ATL密码
     *
     * @param activity    上下文
     * @param token       token
     * @param requestCode 请求码
     */
    public static void updatePasswordByATL(BaseActivity activity, String token, int requestCode) {

        String app_channel_id = AppModule.getInstance().app_channel_id;
        // Same channelId and token query as openBindAdaByATL, but never with userType.
        String url = String.format(CommonStringUtil.BASE_URL + "alc/logincenter/modifyPassword?channelId=%1$s&token=%2$s", app_channel_id, token);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        // False here, unlike the binding pages, yet startActivityForResult still delivers a result
        // for requestCode to the caller.
        intent.putExtra("neet_result_tag", false);
        activity.startActivityForResult(intent, requestCode);
    }




    /**
     * 打开晚续定点购买页面
     *
     * @param activity 上下文
     * @param ada      ada
     * @param token    token
     */
    public static void openLateRenewal(BaseActivity activity, String ada, String token) {
        String url;
        // isDebug selects the internal test host or the production host. Both branches build the
        // same SSOAccess query with ada, token and a returnurl on that same host.
        boolean isDebug = AppModule.getInstance().isDebug;
        if (isDebug) {
            url = String.format("http://10.180.161.121/SSOAccess.aspx?ada=%1$s&token=%2$s&returnurl=" +
                    "http://10.180.161.121/portalasp4/login/LateRenewal.aspx", ada, token);
        } else {
            url = String.format("https://www.shop.example/SSOAccess.aspx?ada=%1$s&token=%2$s&returnurl=" +
                    "https://www.shop.example/portalasp4/login/LateRenewal.aspx", ada, token);
        }
        LogUtils.w(TAG, "open late renewal page");
        Uri uri = Uri.parse(url);
        // Launched with plain startActivity and ACTION_VIEW, so the page opens in an external
        // handler such as a browser and nothing returns to the caller. If no app can handle the
        // intent, Android throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 绑定ADA号码（香港），
     *
     * @param activity    上下文
     * @param ssoToken    ssoToken
     * @param requestCode 请求码
     */
    public static void openBindAdaByHK(BaseActivity activity, String ssoToken, int requestCode) {
        // Only a locale language of "en" yields "en"; any other, such as "zh", maps to "hk".
        String language = (activity.getResources().getConfiguration().locale).getLanguage().equals("en") ? "en" : "hk";
        String channel = AppModule.getInstance().app_channel_id;
        // Unlike the bindphone pages, this query puts ssoToken first, channel second and language
        // last.
        String url = String.format(CommonStringUtil.BASE_URL + "hk/logincenter/bindPhone?ssoToken=%1$s&channel=%2$s&language=%3$s", ssoToken, channel, language);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 忘记密码接口(香港)
     *
     * @param activity    上下文
     * @param requestCode 请求码
     */
    public static void updatePasswordByHK(BaseActivity activity, String ssoToken, int requestCode) {
        // Same language rule as openBindAdaByHK.
        String language = (activity.getResources().getConfiguration().locale).getLanguage().equals("en") ? "en" : "hk";
        String channel = AppModule.getInstance().app_channel_id;
        // from=login is fixed, and ssoToken, channel and language fill the placeholders in that
        // order.
        String url = String.format(CommonStringUtil.BASE_URL + "hk/logincenter/retrievePassword?ssoToken=%1$s&from=login&channel=%2$s&language=%3$s", ssoToken, channel, language);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        // False, as in updatePasswordByATL.
        intent.putExtra("neet_result_tag", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 绑定ADA号码（香港），
     *
     * @param activity         上下文
     * @param ada              ada
     * @param unionId          微信返回的id
     * @param ssoToken         ssoToken
     * @param isNeedBindWechat 是否需要绑定微信：0，已绑定微信不需绑定；1需要绑定
     * @param requestCode      请求码
     */
    public static void openWechatBindAdaByHK(BaseActivity activity, String ada, int userType,
                                             final String unionId, final String ssoToken,
                                             final String isNeedBindWechat, int requestCode) {
        // ssoToken is passed through LoginAesUtil.deCode together with isDebug, and the returned
        // string, not the raw argument, fills the ssoToken parameter.
        boolean isDebug = AppModule.getInstance().isDebug;
        // Same bindingForWeChat page and parameter order as openWechatBindAda.
        String url = String.format(CommonStringUtil.BASE_URL + "alc/bindphone/bindingForWeChat?channel=%1$s&ssoToken=%2$s&userType=%3$d&" +
                        "unionId=%4$s&isNeedBindWechat=%5$s", AppModule.getInstance().app_channel_id,
                LoginAesUtil.deCode(ssoToken, isDebug), userType, unionId, isNeedBindWechat);
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
