/*
 * Login presenter that sends HTTP requests to the login service through OkHttpUtils, parses the
 * JSON replies with Gson and reports each outcome to the ILoginViewHK view. It also saves
 * encrypted credentials in a local FinalDb table. Every request except getCodeToken reads
 * "access_token" from SPUtils and sends it as the Authorization header, so a token must already be
 * stored there before those calls can pass the server's check. Callbacks turn each result into a
 * string code: "200" for success, otherwise the server's errcode, "401" when the transport error
 * text says so, or the CODE_NO_DATA value. The JWT calls write the tokens they receive back into
 * SPUtils for later use.
 */
package com.welnodor.logincenter.module.hklogin;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.JWTInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.net.LoginApiHK;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenterHK{
    /**
     * Receives every result. It is called from the OkHttpUtils callbacks, not from the thread that
     * started the request.
     */
    private ILoginViewHK mView;
    /**
     * Log tag used when the raw response bodies are logged.
     */
    String TAG = "LoginPresenterHK";

    public LoginPresenterHK(ILoginViewHK view) {
        mView = view;
    }

    /**
     * Builds the token URL by putting appId and appSecret directly into the path, followed by a
     * fixed "/Y" segment. The result reaches the view and also every EventBus subscriber of
     * AccessTokenInfo.
     */
    public void getCodeToken(String appId, String appSecret) {
        String url = CommonStringUtil.BASE_URL+"auth/Token/"+appId+"/"+appSecret+"/Y";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Starts at "406", but it stays "406" only when the error is an
                        // IOException whose message ends in "406". Every other failure becomes
                        // "606". For example, a message "request failed, code is : 500" gives
                        // "606".
                        String code = "406";
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.endsWith("406")) {
                                code = "406";
                            } else {
                                code = "606";
                            }
                        } else {
                            code = "606";
                        }
                        mView.getLoginToken(code, null);
                        // An empty AccessTokenInfo is posted so that subscribers get an event on
                        // failure as well as on success. They must handle an object whose fields
                        // were never set.
                        EventBus.getDefault().post(new AccessTokenInfo());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // The body is parsed with no emptiness or errcode check. Any body that
                        // Gson accepts is passed on under "200".
                        AccessTokenInfo accessTokenInfo = gson.fromJson(response, AccessTokenInfo.class);
                        mView.getLoginToken("200", accessTokenInfo);
                        EventBus.getDefault().post(accessTokenInfo);
                    }
                });
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own fields without touching
     * other requests. The uuid comes from the "tag_uuid" preference and the channelId comes from
     * AppModule.
     */
    public Map<String, String> getCommonMap() {
        String tag_uuid = SPUtils.getInstance().getString("tag_uuid");
        String app_channel_id = AppModule.getInstance().app_channel_id;
        Map<String, String> map = new HashMap<>();
        map.put("channelId", app_channel_id);
        map.put("uuid", tag_uuid);
        return map;
    }

    /**
     * 微信登录code获取绑定信息
     * @param code
     * @param isNeedWechatInfo
     */
    public void getUserTicketByWechatCode(String code, String isNeedWechatInfo) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> rmap = getCommonMap();
        // Sets channelId again from AppModule, overwriting the value that getCommonMap read a
        // moment before.
        rmap.put("channelId", AppModule.getInstance().app_channel_id);
        rmap.put("code", code);
        rmap.put("isNeedWechatInfo", isNeedWechatInfo);
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_WECHAT_LOGIN_CODE_INFO;
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .content(new Gson().toJson(rmap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Falls back to the CODE_NO_DATA value unless an IOException message
                        // contains "401". The exception message is passed as the view's message
                        // and may be null.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.doWechatLoginByCodeInfo(code, e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Type type = new TypeToken<LoginHttpResult<LoginInfo>>() {}.getType();
                            LoginHttpResult<LoginInfo> hkResponseResultLoginInfo = new Gson().fromJson(response, type);
                            // Errcode "0" alone counts as success. The errcode is compared as a
                            // string, so a numeric 0 in the JSON only matches if Gson turns it
                            // into "0" for the getErrcode field type.
                            if ("0".equals(hkResponseResultLoginInfo.getErrcode())) {
                                // Sets a static field on LoginActivityHK, so the value is shared
                                // by all instances and outlives this request.
                                LoginActivityHK.loginType = 4;
                                mView.doWechatLoginByCodeInfo("200", "", hkResponseResultLoginInfo.getResult());
                            } else {
                                // For the WECHAT_LOGIN_NOT_EXIST errcode, the unionId from the
                                // result is sent in the message slot instead of errmsg. This needs
                                // the server to include a result object with this errcode.
                                if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(hkResponseResultLoginInfo.getErrcode())) {
                                    mView.doWechatLoginByCodeInfo(hkResponseResultLoginInfo.getErrcode(), hkResponseResultLoginInfo.getResult().getUnionId(), null);
                                } else {
                                    mView.doWechatLoginByCodeInfo(
                                            hkResponseResultLoginInfo.getErrcode(), hkResponseResultLoginInfo.getErrmsg(), null);
                                }
                            }

                        } else {
                            // An empty body is reported with the CODE_NO_DATA value and its
                            // description.
                            mView.doWechatLoginByCodeInfo(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }
    /**
     * 注册登录
     * @param phone
     */
    public void registerCount(String phone) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> rmap = getCommonMap();
        rmap.put("phoneNumber", phone);
        // unionId is sent only when AppModule holds a non-empty one. Otherwise the key is left out
        // of the JSON entirely.
        if(!StringUtils.isEmpty(AppModule.getInstance().unionId))
        rmap.put("unionId", AppModule.getInstance().unionId);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_PHONE_REGISTER;
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .content(new Gson().toJson(rmap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same fallback as the other POST calls: the CODE_NO_DATA value, or "401"
                        // when an IOException message contains it.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.regAcount(code, e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Type type = new TypeToken<LoginHttpResult<UserInfo>>() {}.getType();
                            LoginHttpResult<UserInfo> hkResponseResultLoginInfo = new Gson().fromJson(response, type);
                            if ("0".equals(hkResponseResultLoginInfo.getErrcode())) {
                                // Sets the shared static loginType to 5 before the view is told,
                                // so the view already sees the new value when its callback runs.
                                LoginActivityHK.loginType = 5;
                                // The message slot carries the phone number passed to this method,
                                // not a server message.
                                mView.regAcount("200", phone, hkResponseResultLoginInfo.getResult());
                            } else {
                                mView.regAcount(hkResponseResultLoginInfo.getErrcode(), hkResponseResultLoginInfo.getErrmsg(), null);
                            }

                        } else {
                            // An empty body is reported with the CODE_NO_DATA value.
                            mView.regAcount(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 获取userticket By Ada
     *
     * @param ada
     */
    public void getUserTicketByAda(String ada,String amwayId) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> rmap = getCommonMap();
        rmap.put("ada", ada);
        rmap.put("amwayId", amwayId);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_GET_USER_TIKET_BY_ADA;
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .content(new Gson().toJson(rmap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An IOException whose message contains "401" is reported as "401".
                        // Anything else is reported as the CODE_NO_DATA value.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.loginData(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Type type = new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType();
                            LoginHttpResult<UserInfo> hkResponseResultLoginInfo = new Gson().fromJson(response, type);
                            if ("0".equals(hkResponseResultLoginInfo.getErrcode())) {
                                // On success the message slot is empty and the parsed UserInfo
                                // result is passed on.
                                mView.loginData("200", "", hkResponseResultLoginInfo.getResult());
                            } else {
                                mView.loginData(hkResponseResultLoginInfo.getErrcode(), hkResponseResultLoginInfo.getErrmsg(), null);
                            }

                        } else {
                            // An empty body is reported with the CODE_NO_DATA value.
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }
    /**
     * 绑定微信
     * @param unionId
     * @param bindUserticket
     */
    public void bindWeChat(String unionId, String bindUserticket,boolean isNeedBindPhone) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> rmap = getCommonMap();
        rmap.put("unionId", unionId);
        rmap.put("bindUserticket", bindUserticket);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_BIND_WECHAT;
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .content(new Gson().toJson(rmap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same error mapping as the other POSTs, reported through the
                        // three-argument loginData.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.loginData(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Type type = new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType();
                            LoginHttpResult<UserInfo> hkResponseResultLoginInfo = new Gson().fromJson(response, type);
                            if ("0".equals(hkResponseResultLoginInfo.getErrcode())) {
                                // When isNeedBindPhone is true, the four-argument loginData
                                // overload is called with true. Error paths always use the
                                // three-argument form, whatever the flag is.
                                if(isNeedBindPhone)
                                    mView.loginData("200", "", hkResponseResultLoginInfo.getResult(),true);
                                else
                                    mView.loginData("200", "", hkResponseResultLoginInfo.getResult());
                            } else {
                                // A non-zero errcode is passed on together with the server's
                                // errmsg.
                                mView.loginData(hkResponseResultLoginInfo.getErrcode(), hkResponseResultLoginInfo.getErrmsg(), null);
                            }

                        } else {
                            // An empty body is reported with the CODE_NO_DATA value.
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * Saves the username and password encrypted, one row per username. The lookup compares the
     * encrypted name, so an existing row is found only if AESHelper.Encrypt gives the same
     * ciphertext for the same input.
     */
    public void insertOrUpdateDbData(String username, String pwd){
        FinalDb db = SQLUtil.createDB();
        // escape single quotes so the name cannot break out of the where clause
        List<DbUserInfo> dbUserInfos = db.findAllByWhere(DbUserInfo.class, "userName='" + String.valueOf(AESHelper.Encrypt(username)).replace("'", "''") + "'");
        // A null or empty result both mean no stored row for this username.
        if (dbUserInfos == null || dbUserInfos.size() == 0){
            //没有找到记录 新增一条
            DbUserInfo userInfo = new DbUserInfo();
            userInfo.setUsereName(AESHelper.Encrypt(username));
            userInfo.setPassword(AESHelper.Encrypt(pwd));
            // The pattern accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more
            // digits. For example, "13000000000" gets login type 0, while "alice" or "12000000000"
            // gets 1.
            boolean matchPhone = RegexUtils.isMatch("^1[3456789]\\d{9}$", username);
            if (matchPhone){
                userInfo.setLoginType(0);
            } else {
                userInfo.setLoginType(1);
            }
            // createTime is set on insert and reset again on every update, so it records the last
            // save rather than the first.
            userInfo.setCreateTime(new Date());
            db.save(userInfo);
        } else {
            //找到记录 更新密码
            DbUserInfo userInfo = dbUserInfos.get(0);
            userInfo.setPassword(AESHelper.Encrypt(pwd));
            userInfo.setCreateTime(new Date());
            db.update(userInfo);
        }
    }
    /**
     * Appends the user ticket directly to the URL path, without encoding it. On success the JWT
     * access and refresh tokens are stored before the view is told.
     */
    public void getJWTByUserTicket(String userticket) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_GET_JWKS_BY_USERTICKET+userticket;
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Authorization", accessToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Uses the same error-code mapping as the POST requests, reported to
                        // getJWTBack.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.getJWTBack(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A non-empty body is treated as a JWT reply with no errcode check.
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            JWTInfo jwtInfo = gson.fromJson(response, JWTInfo.class);
                            // The tokens are written to SPUtils before getJWTBack runs, so the
                            // view can read them from preferences inside its callback. Null values
                            // from the reply are passed straight to put.
                            SPUtils.getInstance().put("data_login_jwt_token",jwtInfo.getAccessToken());
                            SPUtils.getInstance().put("data_login_jwt_refresh_token",jwtInfo.getRefreshToken());
                            // The access token is wrapped in a new UserInfo so the view receives
                            // the same type as from the other login calls.
                            mView.getJWTBack("200", "", new UserInfo(jwtInfo.getAccessToken()));
                        } else {
                            mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * Fetches the JWT public key set and passes the raw response text to the view. A null key
     * means the request failed in some way.
     */
    public void getJWTPublicKey() {
        String accessToken = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_JWKS;
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Authorization", accessToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport errors are not given a code here. The view only receives null.
                        mView.getJWTPublicKeyBack(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        // The body is rejected if it contains the COMMON errcode string anywhere
                        // in its text, not only in an errcode field. An empty body is rejected
                        // too.
                        if (!StringUtils.isEmpty(response)&&!response.contains(LoginCenterErrcodeEnum.COMMON.getErrcode())) {
                            mView.getJWTPublicKeyBack(response);
                        } else {
                            mView.getJWTPublicKeyBack(null);
                        }
                    }
                });
    }
}
