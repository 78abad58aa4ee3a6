/*
 * Runs the other login-center flows: fetching the client token, WeChat code login, phone
 * registration, ADA account login, WeChat binding, and fetching a JWT and its verification key.
 * Each request builds its URL from CommonStringUtil.BASE_URL and answers asynchronously through
 * ILoginView, using "200" for success and the server's errcode for server-side failure. Transport
 * errors become 401 or the CODE_NO_DATA value, except in getCodeToken and getJWTPublicKey. All
 * requests except getCodeToken send the access token cached in SPUtils as the Authorization
 * header. Successful logins write LoginActivity.loginType, getJWTByUserTicket stores tokens in
 * SPUtils, and getCodeToken broadcasts its outcome on EventBus, so other code depends on this
 * shared state.
 */
package com.welnodor.logincenter.module.login;

import android.util.Log;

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
import com.welnodor.logincenter.net.LoginApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter {

    String TAG = "LoginPresenter";
    private ILoginView mView;

    public LoginPresenter(ILoginView view) {
        this.mView = view;
    }

    /**
     * 首次登录获取token
     */
    public void getCodeToken(final String client_id, String client_secret) {

        // Client id and secret go straight into the path, e.g. id "a" and secret "b" give BASE_URL
        // + "auth/Token/a/b/Y"; this request sends no Authorization header.
        String url = CommonStringUtil.BASE_URL + "auth/Token/" + client_id + "/" + client_secret + "/Y";

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Defaults to "406"; an IOException keeps it only when its message ends
                        // with "406", while a null message, any other ending, or a non-IOException
                        // yields "606".
                        String errorCode = "406";
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr == null || !errorStr.endsWith("406")) {
                                errorCode = "606";
                            }
                        } else {
                            errorCode = "606";
                        }
                        mView.getLoginToken(errorCode, null);
                        // An AccessTokenInfo with no values set is still posted, so subscribers
                        // get an event on failure too and must tell it apart by its empty fields.
                        EventBus.getDefault().post(new AccessTokenInfo());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The whole body is mapped straight onto AccessTokenInfo, with no errcode
                        // envelope, then handed to the view as "200" and broadcast to the same
                        // EventBus subscribers as the failure event.
                        AccessTokenInfo accessTokenInfo = new Gson().fromJson(response, AccessTokenInfo.class);
                        mView.getLoginToken("200", accessTokenInfo);
                        EventBus.getDefault().post(accessTokenInfo);

                    }
                });
    }

    // 获取公共参数部分，非必填，用于客户端统计，不影响功能
    public Map<String, String> getCommonMap() {
        // Same common fields as in LoginByPhonePresenter; a fresh map each call lets callers add
        // or overwrite keys freely.
        String loginTagUUID = SPUtils.getInstance().getString("tag_uuid");
        String app_channel_id = SPUtils.getInstance().getString("app_channel_id");

        Map<String, String> commonMap = new HashMap<String, String>();
        // 请求来源编号(长度20)
        commonMap.put("channelId", app_channel_id);
        // 本机标识，登录成功后会返回字段tag_uuid。非必须，用于客户端统计，不影响功能
        commonMap.put("uuid", loginTagUUID);
        return commonMap;
    }

    /**
     * 微信登录 - Code换取用户信息
     *
     * @param code              微信用户授权后获取的code
     * @param isNeedWechatInfo true：获取微信信息 false：不获取微信信息
     */
    public void getUserTicketByWechatCode(String code, String isNeedWechatInfo) {

        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        // Overwrites the channelId taken from SPUtils in getCommonMap with the value held in
        // AppModule.
        requestMap.put("channelId", AppModule.getInstance().app_channel_id);
        requestMap.put("code", code);
        requestMap.put("isNeedWechatInfo", isNeedWechatInfo);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_WECHAT_LOGIN_CODE_INFO;

        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", access_token)
                .content(new Gson().toJson(requestMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Transport failures map to 401 when the exception message contains "401",
                        // otherwise to the CODE_NO_DATA value; the same mapping recurs in every
                        // request below except getJWTPublicKey.
                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        mView.doWechatLoginByCodeInfo(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<LoginInfo> baseResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());

                            // On errcode "0" the login type is recorded as 4 before the view is
                            // told, so the view sees it while handling "200".
                            if ("0".equals(baseResult.getErrcode())) {
                                // 缓存登录类型
                                LoginActivity.loginType = 4;
                                mView.doWechatLoginByCodeInfo("200", "", baseResult.getResult());
                            } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(baseResult.getErrcode())) {
                                // For the not-exist errcode the message argument carries the
                                // unionId read from the result and the result itself is dropped;
                                // this branch needs the server to return a result object.
                                mView.doWechatLoginByCodeInfo(baseResult.getErrcode(), baseResult.getResult().getUnionId(), null);
                            } else {
                                // Any other server error forwards errcode, errmsg and the parsed
                                // result.
                                mView.doWechatLoginByCodeInfo(baseResult.getErrcode(), baseResult.getErrmsg(), baseResult.getResult());
                            }
                        } else {
                            mView.doWechatLoginByCodeInfo(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 注册 - 手机号注册账号
     *
     * @param phoneNumber 手机号
     */
    public void registerCount(String phoneNumber) {

        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        requestMap.put("phoneNumber", phoneNumber);
        // unionId is added only when AppModule holds a non-empty one; otherwise the body has just
        // the phone number and the common fields.
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            requestMap.put("unionId", AppModule.getInstance().unionId);
        }

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_REGISTER;

        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", access_token)
                .content(new Gson().toJson(requestMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        mView.regAcount(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> baseResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());

                            // On success the login type is recorded as 5 before the callback runs.
                            if ("0".equals(baseResult.getErrcode())) {
                                // 缓存登录类型
                                LoginActivity.loginType = 5;
                                // On success the message argument carries the phone number that
                                // was registered instead of an empty string.
                                mView.regAcount("200", phoneNumber, baseResult.getResult());
                            } else {
                                mView.regAcount(baseResult.getErrcode(), baseResult.getErrmsg(), null);
                            }
                        } else {
                            mView.regAcount(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 登录 - 通过ADA账号登录
     *
     * @param ada      ADA账号
     * @param amwayId  会员账号
     */
    public void getUserTicketByAda(String ada, String amwayId) {

        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        requestMap.put("ada", ada);
        requestMap.put("amwayId", amwayId);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_GET_USER_TIKET_BY_ADA;

        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", access_token)
                .content(new Gson().toJson(requestMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        mView.loginData(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> baseResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());

                            // Success here leaves LoginActivity.loginType as it was, unlike the
                            // WeChat and registration flows.
                            if ("0".equals(baseResult.getErrcode())) {
                                mView.loginData("200", "", baseResult.getResult());
                            } else {
                                // Failures drop the result, so the view receives null.
                                mView.loginData(baseResult.getErrcode(), baseResult.getErrmsg(), null);
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 绑定微信 - 绑定微信
     *
     * @param unionId        微信unionId
     * @param userticket     系统票据号
     * @param isNeedBindPhone 是否需要绑定手机号 true 需要绑定手机号 false 不需要绑定手机号
     */
    public void bindWeChat(String unionId, String userticket, boolean isNeedBindPhone) {
        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        requestMap.put("unionId", unionId);
        // The ticket is sent under the key bindUserticket; isNeedBindPhone is not sent and only
        // picks the view callback.
        requestMap.put("bindUserticket", userticket);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_BIND_WECHAT;

        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", access_token)
                .content(new Gson().toJson(requestMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        // Failures arrive through loginData, the same callback used by ADA login.
                        mView.loginData(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> baseResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());

                            if ("0".equals(baseResult.getErrcode())) {
                                // When a phone still needs binding the four-argument loginData
                                // overload is called with true; otherwise the three-argument one
                                // is used.
                                if (isNeedBindPhone){
                                    mView.loginData("200", "", baseResult.getResult(), true);
                                } else {
                                    mView.loginData("200", "", baseResult.getResult());
                                }
                            } else {
                                mView.loginData(baseResult.getErrcode(), baseResult.getErrmsg(), null);
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 保存或更新数据库中操作
     *
     * @param userName
     * @param passWord
     */
    public void insertOrUpdateDbData(String userName, String passWord) {
        // Opens the database on each call, whereas LoginByPhonePresenter keeps a single handle.
        FinalDb db = FinalDb.create(AppModule.getInstance().application);//创建数据库
        // 转义单引号，防止拼接SQL被注入
        String strWhere = "userName=" + "'" + String.valueOf(userName).replace("'", "''") + "'";
        // Matching is on the exact user name; a null userName becomes the text null in the
        // condition, and only the first match is updated.
        List<DbUserInfo> dbUserInfoList = db.findAllByWhere(DbUserInfo.class, strWhere);
        if (dbUserInfoList == null || dbUserInfoList.size() == 0) {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(userName);
            dbUserInfo.setPassword(AESHelper.Encrypt(passWord));
            // The pattern accepts exactly 11 digits starting with 1 and a second digit from 3 to
            // 9: "13" followed by nine digits gets type 0, while "12" followed by nine digits, or
            // any ten-digit string, gets type 1.
            if (RegexUtils.isMatch("^1[3456789]\\d{9}$", userName)) {
                dbUserInfo.setLoginType(0);//手机号
            } else {
                dbUserInfo.setLoginType(1);//ada账号
            }
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        } else {
            // Existing rows keep their original login type; only the encrypted password and the
            // timestamp are refreshed.
            DbUserInfo dbUserInfo = dbUserInfoList.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(passWord));
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }

    /**
     * Exchanges a user ticket for a JWT pair, stores both tokens locally and gives the access
     * token to the view.
     */
    public void getJWTByUserTicket(String userTicket) {

        String access_token = SPUtils.getInstance().getString("access_token");

        // The ticket is appended to the path as is, so it must already be valid in a URL; a null
        // ticket appends the text null.
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_GET_JWKS_BY_USERTICKET + userTicket;

        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Authorization", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        mView.getJWTBack(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (!StringUtils.isEmpty(response)) {
                            // 获取到的jwt返回后存储本地
                            JWTInfo jwtInfo = new Gson().fromJson(response, JWTInfo.class);

                            // Both tokens are written before the view is called, so code reading
                            // these keys from inside getJWTBack already sees the new values.
                            SPUtils.getInstance().put("data_login_jwt_token", jwtInfo.getAccessToken());
                            SPUtils.getInstance().put("data_login_jwt_refresh_token", jwtInfo.getRefreshToken());
                            // The view receives a UserInfo built from the access token alone; the
                            // refresh token only goes to SPUtils.
                            mView.getJWTBack("200", "", new UserInfo(jwtInfo.getAccessToken()));
                        } else {
                            mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }


    /**
     * Fetches the key material used to check JWTs and hands the raw response body to the view.
     */
    public void getJWTPublicKey() {

        String access_token = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_JWKS;

        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Authorization", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any transport error yields null with no error code, so the view gets
                        // only null for every kind of failure.
                        mView.getJWTPublicKeyBack(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // A non-empty body is passed through as the key unless it contains the
                        // COMMON errcode text anywhere, in which case null is sent just as for an
                        // empty body.
                        Log.w(TAG, response);
                        // jwt校验秘钥返回
                        if (!StringUtils.isEmpty(response)
                                && !response.contains(LoginCenterErrcodeEnum.COMMON.getErrcode())) {
                            mView.getJWTPublicKeyBack(response);
                        } else {
                            mView.getJWTPublicKeyBack(null);
                        }
                    }
                });
    }
}
