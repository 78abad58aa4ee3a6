/*
 * Runs the network and local-storage steps of the login flow and reports each outcome to the
 * TWILoginView given to the constructor. Every HTTP call except getCodeToken sends the stored
 * "access_token" as its Authorization header. The POST calls build their JSON body from
 * getCommonMap plus fields of their own. Responses are parsed with Gson, and most callbacks pass
 * the view a status string with a message and a payload: "200" on success, the server errcode on a
 * business failure, or a local code when the request fails. Some paths also write shared state:
 * TWLoginActivity.loginType, SPUtils entries or an EventBus post.
 */
package com.welnodor.logincenter.module.twlogin;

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
import com.welnodor.logincenter.model.SSOInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.net.LoginApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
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

/**
 * Holds no state besides the view, so each request runs on its own and its result arrives only
 * through an mView callback.
 */
public class TWLoginPresenter {
    String TAG = "LoginPresenter";
    private TWILoginView mView;

    public TWLoginPresenter(TWILoginView mView) {
        this.mView = mView;
    }


    public void getCodeToken(String appId, String appSecret) {
        // Both credentials go into the path, e.g. appId "a1" and appSecret "s1" give BASE_URL +
        // "auth/Token/a1/s1/Y".
        String url = CommonStringUtil.BASE_URL + "auth/Token/" + appId + "/" + appSecret + "/Y";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An IOException whose message ends with "406" keeps "406". Any other
                        // failure, including a null message or a non-IO exception, becomes "606".
                        // The view then receives a null token.
                        String errcode = "406";
                        if (e instanceof IOException) {
                            String log = ((IOException) e).getMessage();
                            LogUtils.w("IOException", log);
                            if (log != null && log.endsWith("406")) {
                                errcode = "406";
                            } else {
                                errcode = "606";
                            }
                        } else {
                            errcode = "606";
                        }
                        mView.getLoginToken(errcode, null);
                        // Subscribers receive an event on failure too, an AccessTokenInfo made
                        // with the no-argument constructor rather than one parsed from a response.
                        EventBus.getDefault().post(new AccessTokenInfo());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any body that Gson parses counts as "200"; no error field is checked
                        // before the same object goes to the view and onto EventBus.
                        AccessTokenInfo tokenInfo = new Gson().fromJson(response, AccessTokenInfo.class);
                        mView.getLoginToken("200", tokenInfo);
                        EventBus.getDefault().post(tokenInfo);
                    }
                });

    }


    /**
     * Base of every POST body: the uuid saved under "tag_uuid" and the app channel id. A new map
     * is built on each call, so callers add their own keys without touching another request's
     * body.
     */
    public Map<String, String> getCommonMap() {
        String uuid = SPUtils.getInstance().getString("tag_uuid");
        String channelId = AppModule.getInstance().app_channel_id;
        Map<String, String> commonMap = new HashMap<String, String>();
        commonMap.put("channelId", channelId);
        commonMap.put("uuid", uuid);
        return commonMap;
    }


    /**
     * 已有账号,微信 --- 按微信code获取登录信息
     *
     */
    public void getUserTicketByWechatCode(String code, String type) {
        String access_token = SPUtils.getInstance().getString("access_token");
        Map<String, String> commonMap = getCommonMap();
        commonMap.put("channelId", AppModule.getInstance().app_channel_id);
        commonMap.put("code", code);
        commonMap.put("isNeedWechatInfo", type);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_WECHAT_LOGIN_CODE_INFO;
        OkHttpUtils.postString().url(url).addHeader("Authorization", access_token).content(new Gson().toJson(commonMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures default to CODE_NO_DATA's value; only an IOException whose
                        // message contains "401" is reported as "401". The raw exception message
                        // is passed on as the message.
                        String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String log = ((IOException) e).getMessage();
                            LogUtils.w("IOException", log);
                            if (log != null && log.contains("401")) {
                                errCode = "401";
                            }
                        }
                        mView.doWechatLoginByCodeInfo(errCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            // The TypeToken keeps the generic LoginInfo type for Gson, but the raw
                            // LoginHttpResult reference still needs the cast on getResult below.
                            LoginHttpResult loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());
                            if ("0".equals(loginHttpResult.getErrcode())) {
                                //维护缓存登录方式
                                TWLoginActivity.loginType = 4;
                                mView.doWechatLoginByCodeInfo("200", "", (LoginInfo) loginHttpResult.getResult());
                            } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(loginHttpResult.getErrcode())) {
                                // For this errcode the message slot carries the result's unionId
                                // instead of errmsg, and the payload is null.
                                mView.doWechatLoginByCodeInfo(loginHttpResult.getErrcode(), ((LoginInfo) loginHttpResult.getResult()).getUnionId(), null);
                            } else {
                                mView.doWechatLoginByCodeInfo(loginHttpResult.getErrcode(), loginHttpResult.getErrmsg(), null);
                            }

                        } else {
                            // An empty body is reported with CODE_NO_DATA's value and description.
                            mView.doWechatLoginByCodeInfo(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }

                    }
                });
    }

    /**
     * 无AMWAY ID账号,手机号 注册
     *
     * @param phone
     */
    public void registerCount(final String phone) {
        String access_token = SPUtils.getInstance().getString("access_token");
        Map<String, String> commonMap = getCommonMap();
        commonMap.put("phoneNumber", phone);
        // The unionId key is added only when AppModule holds a non-empty value; otherwise the JSON
        // has no unionId field.
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            commonMap.put("unionId", AppModule.getInstance().unionId);
        }
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_REGISTER;
        OkHttpUtils.postString().url(url).addHeader("Authorization", access_token).content(new Gson().toJson(commonMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same error mapping as the Wechat code request: "401" only for an
                        // IOException message containing it, otherwise CODE_NO_DATA.
                        String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String log = ((IOException) e).getMessage();
                            LogUtils.w("IOException", log);
                            if (log != null && log.contains("401")) {
                                errCode = "401";
                            }
                        }
                        mView.regAcount(errCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            if ("0".equals(loginHttpResult.getErrcode())) {
                                //维护缓存登录方式
                                TWLoginActivity.loginType = 5;
                                // On success the message slot carries the submitted phone number,
                                // not the server's errmsg.
                                mView.regAcount("200", phone, (UserInfo) loginHttpResult.getResult());
                            } else {
                                mView.regAcount(loginHttpResult.getErrcode(), loginHttpResult.getErrmsg(), null);
                            }

                        } else {
                            mView.regAcount(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }

                    }
                });
    }

    /**
     * 通过ada 获取用户userTicket token
     *
     * @param ada
     * @param amwayId
     */
    public void getUserTicketByAda(String ada, String amwayId) {
        String access_token = SPUtils.getInstance().getString("access_token");
        Map<String, String> commonMap = getCommonMap();
        commonMap.put("ada", ada);
        commonMap.put("amwayId", amwayId);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_GET_USER_TIKET_BY_ADA;
        OkHttpUtils.postString().url(url).addHeader("Authorization", access_token).content(new Gson().toJson(commonMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String log = ((IOException) e).getMessage();
                            LogUtils.w("IOException", log);
                            if (log != null && log.contains("401")) {
                                errCode = "401";
                            }
                        }
                        mView.loginData(errCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            if ("0".equals(loginHttpResult.getErrcode())) {
                                // Unlike registration, a successful ticket lookup leaves
                                // TWLoginActivity.loginType unchanged.
                                mView.loginData("200", "", (UserInfo) loginHttpResult.getResult());
                            } else {
                                mView.loginData(loginHttpResult.getErrcode(), loginHttpResult.getErrmsg(), null);
                            }

                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }

                    }
                });
    }


    /**
     * 登录后,跳转域名页面时,需要根据ada 获取sso登录需要的token
     *
     * @param ada 登录所需的值
     */
    public void getSSOToken(String ada) {
        String access_token = SPUtils.getInstance().getString("access_token");
        Map<String, String> commonMap = getCommonMap();
        commonMap.put("ada", ada);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_SSO_TOKEN;

        OkHttpUtils.postString().url(url).addHeader("Authorization", access_token).content(new Gson().toJson(commonMap)).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                if (e instanceof IOException) {
                    String log = e.getMessage();
                    LogUtils.w("IOException", log);
                    if (log != null && log.contains("401")) {
                        errCode = "401";
                    }
                }
                // On failure both ada and token are null, so the view has only errCode to act on.
                mView.getSSOTokenBack(errCode, null, null);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!StringUtils.isEmpty(response)) {
                    LoginHttpResult loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SSOInfo>>() {
                    }.getType());
                    if ("0".equals(loginHttpResult.getErrcode())) {
                        // Success echoes the requested ada back with the token, so the view
                        // receives both together.
                        mView.getSSOTokenBack("200", ada, ((SSOInfo) loginHttpResult.getResult()).getToken());
                    } else {
                        mView.getSSOTokenBack(loginHttpResult.getErrcode(), null, null);
                    }
                } else {
                    mView.getSSOTokenBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), null, null);
                }

            }
        });
    }


    public void insertOrUpdateDbData(String userName, String password) {
        // Names and passwords are stored as AESHelper ciphertext and rows are looked up by the
        // encrypted name, so a row is found only when Encrypt returns the same text for the same
        // name.
        FinalDb db = SQLUtil.createDB();
        // 转义单引号，避免拼接进查询条件时破坏语句
        String safeUserName = userName == null ? null : AESHelper.Encrypt(userName).replace("'", "''");
        List<DbUserInfo> dbDatas = db.findAllByWhere(DbUserInfo.class, "userName='" + safeUserName + "'");
        if (null == dbDatas || dbDatas.size() == 0) {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(AESHelper.Encrypt(userName));
            dbUserInfo.setPassword(AESHelper.Encrypt(password));
            //判断手机号，用户名登录类型
            if (RegexUtils.isMatch("^1[3456789]\\d{9}$", userName)) {
                dbUserInfo.setLoginType(0);
            } else {
                dbUserInfo.setLoginType(1);
            }
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        } else {
            // Only the first matching row changes: its password is encrypted again and createTime
            // is reset, while userName and loginType keep their stored values.
            DbUserInfo dbUserInfo = dbDatas.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(password));
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }

    /**
     * 通过userTicket 获取jwtToken
     *
     * @param jwtUserTicket
     */
    public void getJWTByUserTicket(String jwtUserTicket) {
        String access_token = SPUtils.getInstance().getString("access_token");
        // The ticket is appended to the path as given, e.g. ticket "abc" gives BASE_URL +
        // URL_GET_JWKS_BY_USERTICKET + "abc".
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_GET_JWKS_BY_USERTICKET + jwtUserTicket;
        OkHttpUtils.get().url(url).addHeader("Authorization", access_token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                if (e instanceof IOException) {
                    String log = ((IOException) e).getMessage();
                    LogUtils.w("IOException", log);
                    if (log != null && log.contains("401")) {
                        errCode = "401";
                    }
                }
                mView.getJWTBack(errCode, e.getMessage(), null);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!StringUtils.isEmpty(response)) {
                    JWTInfo jwtInfo = new Gson().fromJson(response, JWTInfo.class);
                    // Both tokens are saved to SPUtils before the view is told, so a view callback
                    // that reads "data_login_jwt_token" already sees the new value.
                    SPUtils.getInstance().put("data_login_jwt_token", jwtInfo.getAccessToken());
                    SPUtils.getInstance().put("data_login_jwt_refresh_token", jwtInfo.getRefreshToken());
                    // The view receives a UserInfo built from the access token alone.
                    mView.getJWTBack("200", "", new UserInfo(jwtInfo.getAccessToken()));
                } else {
                    mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                }
            }
        });
    }


    /**
     * 获取jwt 公钥
     */
    public void getJWTPublicKey() {
        String access_token = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_JWKS;
        OkHttpUtils.get().url(url).addHeader("Authorization", access_token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any failure reports null; this call has no error code.
                mView.getJWTPublicKeyBack(null);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.w(TAG, response);
                // A body counts only when it is non-empty and does not contain the COMMON errcode
                // text anywhere. The raw string is passed on without parsing.
                if (!StringUtils.isEmpty(response) && !response.contains(LoginCenterErrcodeEnum.COMMON.getErrcode())) {
                    mView.getJWTPublicKeyBack(response);
                } else {
                    mView.getJWTPublicKeyBack(null);
                }
            }
        });
    }

}
