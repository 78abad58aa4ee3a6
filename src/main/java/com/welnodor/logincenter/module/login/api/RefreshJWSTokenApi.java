/*
 * Refreshes a jws token in two chained network calls and reports every outcome to the caller as
 * one JSON string. refreshJwsToken starts getCodeToken, which fetches an access token using the
 * app id and secret from AppModule. It stores that token and related values in SPUtils, and only
 * then calls refreshJwsTokenToRefresh, which reads the stored token back for its request header.
 * Each ending goes through getRefreshResult: errcode "0" carries the new jws, and every failure
 * gets "401" with a fixed message.
 */
package com.welnodor.logincenter.module.login.api;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Describe:刷新Token
 */
public class RefreshJWSTokenApi {
    private final static String TAG = "RefreshJWSTokenApi";

    /**
     * The caller receives the same JSON shape on success and on failure, so it must tell them
     * apart by the errcode inside.
     */
    public interface RefreshJWSTokenCallBack {
        void refreshJwsCallBack(String resultjson);
    }

    /**
     * 刷新jws
     */
    public static final void refreshJwsToken(String jws, RefreshJWSTokenCallBack callBack) {
        getCodeToken(jws, callBack);
    }

    /**
     * 刷新jws
     */
    private static final void refreshJwsTokenToRefresh(String jws, RefreshJWSTokenCallBack callBack) {
        // An empty jws fails at once with a toast and a "401" result, and no request is sent.
        if (StringUtils.isEmpty(jws)) {
            ToastUtils.showToast(R.string.text_server_err);
            if (callBack != null) {
                callBack.refreshJwsCallBack(RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
            }
            return;
        }
        // getCodeToken stored this value just before calling here, already prefixed with "Bearer
        // ", so it goes into the header map unchanged.
        String access_token = SPUtils.getInstance().getString("access_token");
        String equipmentToken = SPUtils.getInstance().getString("data_login_equipment_token");
        //组合登陆数据参数
        Map<String, String> params = CommonParam.getCommonMap();
        // The common parameter map is extended with the jws and the stored device token, then sent
        // as a JSON body.
        params.put("jws", jws);
        params.put("equipmentToken", equipmentToken);
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_JWS_REFRESH;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An IOException is logged and turned into a "401" result for the
                        // callback.
                        if (e instanceof IOException) {
                            LogUtils.w("IOException", ((IOException) e).getMessage());
                            if (callBack != null) {
                                callBack.refreshJwsCallBack(
                                        RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body counts as a failure before any Gson parsing is tried.
                        if (StringUtils.isEmpty(response)) {
                            if (callBack != null) {
                                callBack.refreshJwsCallBack(
                                        RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
                            }
                            return;
                        }
                        Type type = new TypeToken<LoginHttpResult<UserInfo>>() {
                        }.getType();
                        // The TypeToken keeps the UserInfo type argument that Java erases at
                        // runtime, so getData() returns a UserInfo.
                        LoginHttpResult<UserInfo> result = new Gson().fromJson(response, type);
                        // Server code "0" passes on the jws from the user data; any other code
                        // gets the same "401" result as a network failure.
                        if ("0".equals(result.getCode())) {
                            if (callBack != null) {
                                callBack.refreshJwsCallBack(
                                        RefreshJWSTokenApi.getRefreshResult("0",
                                                "", result.getData().getJws()));
                            }
                        } else {
                            if (callBack != null) {
                                callBack.refreshJwsCallBack(
                                        RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
                            }
                        }
                    }
                });

    }

    /**
     * The result field holds a map with the single key "jws" when a token is given, otherwise the
     * string "{}". For example, ("0", "", "abc") gives result {jws=abc}, while ("401", msg, null)
     * gives "{}".
     */
    public final static String getRefreshResult(String code, String errmsg, String jws) {
        LoginHttpResult<Object> loginHttpResult = new LoginHttpResult<>();
        loginHttpResult.setErrcode(code);
        loginHttpResult.setErrmsg(errmsg);
        if (jws != null) {
            Map<String, String> jwsMap = new HashMap<String, String>();
            jwsMap.put("jws", jws);
            loginHttpResult.setResult(jwsMap);
        } else {
            loginHttpResult.setResult("{}");
        }
        // 不输出jws，避免令牌写入日志
        LogUtils.d(TAG, "errcode: " + code + ", errmsg: " + errmsg);
        return new Gson().toJson(loginHttpResult);
    }

    /**
     * 获取访问授权令牌
     */
    public static void getCodeToken(String jws, RefreshJWSTokenCallBack callBack) {
        // The path carries app_id, app_secret and a trailing "Y" as separate segments, all read
        // from AppModule.
        String url_code = CommonStringUtil.BASE_URL + "auth/Token" + "/" + AppModule.getInstance().app_id + "/" + AppModule.getInstance().app_secret + "/Y";
        OkHttpUtils.get().url(url_code).build().execute(new StringCallback() {
            // Any request error ends the chain with a "401" result, and the jws refresh is not
            // attempted.
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callBack != null) {
                    callBack.refreshJwsCallBack(
                            RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
                }
            }

            @Override
            public void onResponse(String resultJosn, int id) {
                // Gson returns null for an empty body, which leads to the failure branch below.
                AccessTokenInfo accessTokenInfo = new Gson().fromJson(resultJosn, AccessTokenInfo.class);
                if (accessTokenInfo != null) {
                    SPUtils.getInstance().put("access_token", "Bearer " + accessTokenInfo.getAccessToken());
                    SPUtils.getInstance().put("expire_time", accessTokenInfo.getExpireTime());
                    SPUtils.getInstance().put("refresh_token", accessTokenInfo.getRefreshToken());
                    AppModule.getInstance().userType = accessTokenInfo.getUserType();
                    // This call starts only after the token values and user type are saved,
                    // because it reads the saved token.
                    refreshJwsTokenToRefresh(jws, callBack);
                } else {
                    if (callBack != null) {
                        callBack.refreshJwsCallBack(
                                RefreshJWSTokenApi.getRefreshResult("401", "请求失败,请重新登录", null));
                    }
                }

            }
        });
    }


}
