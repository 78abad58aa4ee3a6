/*
 * Runs the login backend's HTTP calls through OkHttpUtils and reports each outcome to the
 * ILoginNormalView held in mView, and keeps a local table of past user names in FinalDb.
 * getCodeToken fetches an access token and hands it to the view and to EventBus subscribers. The
 * other requests read "access_token" from SPUtils, so that value has to be stored before they run.
 * Each request builds a JSON body from CommonParam's common map plus its own fields and posts it.
 * Transport errors and server codes are turned into string codes such as "200", "401" or "406"
 * before the matching view method is called. Successful logins set
 * LoginByNormalFragment.loginType, and JWT results are written to SPUtils keys.
 */
package com.welnodor.logincenter.module.login.presenter;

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
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.view.ILoginNormalView;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.DeviceUtils;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

public class LoginNormalPresenter {
    /**
     * Receives every result of every request. It is set once in the constructor and never
     * replaced, so callbacks that arrive late still go to the same view.
     */
    private ILoginNormalView mView;
    /**
     * Log tag for raw response bodies. The IOException warnings use their own literal tag instead.
     */
    private String TAG = "LoginPresenter";
    /**
     * Local database handle, used only by insertOrUpdateDbData. It is null until the constructor
     * runs.
     */
    private FinalDb db = null;

    public LoginNormalPresenter(ILoginNormalView mView) {
        this.mView = mView;
        // The database is opened eagerly, so each presenter instance gets its own handle from
        // SQLUtil.
        db = SQLUtil.createDB();
    }

    /**
     * Sends a GET with appId and appSecret as path segments followed by a fixed "Y" segment. Both
     * outcomes notify the view and post an AccessTokenInfo to EventBus, so subscribers hear about
     * completion whether or not the call succeeds.
     */
    public void getCodeToken(String appId, String appSecret) {
        String requestUrl = CommonStringUtil.BASE_URL + "auth/Token/" + appId + "/" + appSecret + "/Y";
        OkHttpUtils.get()
                .url(requestUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // "606" is the fallback for every failure. Only an IOException whose
                        // message ends in "406" is reported as "406". For example, a message
                        // ending "code 406" gives "406", while one ending "4060" stays "606".
                        String errcode = "606";
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);
                            // getMessage can return null, so it is checked before endsWith is
                            // called.
                            if (errMsg != null && errMsg.endsWith("406")) {
                                errcode = "406";
                            }
                        }
                        mView.getLoginToken(errcode, null);
                        // On failure an empty AccessTokenInfo is posted, so EventBus listeners
                        // still get an event even though there is no token to pass.
                        EventBus.getDefault().post(new AccessTokenInfo());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is parsed straight into AccessTokenInfo with no wrapper or code
                        // check, and is reported as "200". The same object goes to the view and to
                        // EventBus.
                        AccessTokenInfo info = new Gson().fromJson(response, AccessTokenInfo.class);
                        mView.getLoginToken("200", info);
                        EventBus.getDefault().post(info);
                    }
                });

    }

    /**
     * 通过微信code,查询微信登陆用户信息
     *
     * @param code
     */
    public void getUserTicketByWechatCode(String code, String isNeedWechatInfo) {

        // The stored access token is not sent as a body field. It goes into the request headers
        // built by CommonParam.getHeadMap.
        String access_token = SPUtils.getInstance().getString("access_token");
        // 建立请求参数
        Map<String, String> params = CommonParam.getCommonMap();
        // The channel id comes from the AppModule singleton, so it must be set before this request
        // is made.
        params.put("channelId", AppModule.getInstance().app_channel_id);
        params.put("code", code);
        params.put("isNeedWechatInfo", isNeedWechatInfo);

        // The endpoint path is appended to BASE_URL, which must therefore end with a slash or the
        // path must begin with one.
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_WECHAT_LOGIN_CODE_INFO;

        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token));
        //构造请求体
        postStringBuilder.content(new Gson().toJson(params));

        //  application/json; charset=utf-8
        //请求的数据类型
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The default code is CODE_NO_DATA's value. Unlike getCodeToken, this uses
                        // contains, so "401" anywhere in the IOException message yields "401".
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        // The exception's own message goes into the view's message slot, whatever
                        // code was chosen.
                        mView.doWechatLoginByCodeInfo(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);

                        if (!StringUtils.isEmpty(response)) {
                            // A TypeToken is needed because a plain class literal would lose the
                            // LoginInfo type argument, and Gson could not build the generic
                            // envelope.
                            LoginHttpResult<LoginInfo> wechatBindResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());
                            // "0" in the envelope's code field means the WeChat code matched an
                            // existing user. loginType 4 records that this login came through the
                            // WeChat code path.
                            if ("0".equals(wechatBindResult.getCode())) {
                                //直接登陆成功
                                LoginByNormalFragment.loginType = 4;
                                mView.doWechatLoginByCodeInfo("200", "", wechatBindResult.getData());

                            } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(wechatBindResult.getCode())) {
                                //微信用户没注册
                                mView.doWechatLoginByCodeInfo(wechatBindResult.getCode(), wechatBindResult.getData().getUnionId(), null);
                            } else {
                                // Any other code passes on the server message and whatever data
                                // came back. The not-registered branch above instead puts the
                                // data's unionId into the message slot and sends no data.
                                mView.doWechatLoginByCodeInfo(wechatBindResult.getCode(), wechatBindResult.getMessage(), wechatBindResult.getData());
                            }
                        } else {
                            // An empty or null body is reported with CODE_NO_DATA's value and
                            // description, so the view never gets a null code.
                            mView.doWechatLoginByCodeInfo(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 注册账号
     *
     * @param phoneNo
     */
    public void registerCount(String phoneNo) {
        // Sends a phone registration request. On success the phone number is returned in the
        // message slot of regAcount.
        String access_token = SPUtils.getInstance().getString("access_token");
        // 建立请求参数
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("phoneNumber", phoneNo);
        // When AppModule holds a non-empty unionId it is sent as well. Otherwise the body carries
        // only the phone number and the common fields.
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            //如果unionId不为空，则将unionId一块发给服务器
            params.put("unionId", AppModule.getInstance().unionId);
        }


        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_REGISTER;

        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token));
        //构造请求体
        postStringBuilder.content(new Gson().toJson(params));

        //  application/json; charset=utf-8
        //请求的数据类型
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        mView.regAcount(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);

                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> registerResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // On code "0", loginType is set to 5. The view gets "200", the phone
                            // number that was passed in, and the returned UserInfo.
                            if ("0".equals(registerResult.getCode())) {
                                //直接登陆成功
                                LoginByNormalFragment.loginType = 5;
                                mView.regAcount("200", phoneNo, registerResult.getData());

                            } else {
                                // On a server failure the view gets the server's code and message,
                                // with no user data.
                                mView.regAcount(registerResult.getCode(), registerResult.getMessage(), null);
                            }
                        } else {
                            mView.regAcount(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    /**
     * 通过ada 查询微信或手机登录的用户信息
     *
     * @param ada
     */
    public void getUserTicketByAda(String ada, String amwayId) {

        // Looks up user info by the given ada and the second id. Results go through loginData, the
        // same callback bindWeChat uses.
        String access_token = SPUtils.getInstance().getString("access_token");
        // 建立请求参数
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        params.put("amwayId", amwayId);


        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_GET_USER_TIKET_BY_ADA;

        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token));
        //构造请求体
        postStringBuilder.content(new Gson().toJson(params));

        //  application/json; charset=utf-8
        //请求的数据类型
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        mView.loginData(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);

                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> userTicketResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // This endpoint's envelope is read through getErrcode, getErrmsg and
                            // getResult, not getCode, getMessage and getData as elsewhere. Success
                            // therefore depends on the errcode field being "0".
                            if ("0".equals(userTicketResult.getErrcode())) {
                                //直接登陆成功
                                mView.loginData("200", "", userTicketResult.getResult());

                            } else {
                                mView.loginData(userTicketResult.getErrcode(), userTicketResult.getErrmsg(), null);
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    /**
     * 绑定微信用户信息  和 Userticket
     *
     * @param unionId
     * @param userTicket
     */
    public void bindWeChat(String unionId, String userTicket, boolean isNeedBindPhone) {
        // Binds a WeChat unionId to an existing user ticket. isNeedBindPhone is not sent to the
        // server; it only chooses which loginData overload is called on success.
        String access_token = SPUtils.getInstance().getString("access_token");
        // 建立请求参数
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("unionId", unionId);
        params.put("bindUserticket", userTicket);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_BIND_WECHAT;

        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token));
        //构造请求体
        postStringBuilder.content(new Gson().toJson(params));
        //  application/json; charset=utf-8
        //请求的数据类型
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        // Failures go through the three-argument loginData, whatever the value of
                        // isNeedBindPhone.
                        mView.loginData(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);

                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> wechatBindResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // On success, isNeedBindPhone true calls the four-argument loginData
                            // with a trailing true. Otherwise the plain three-argument form is
                            // used.
                            if ("0".equals(wechatBindResult.getCode())) {
                                //直接登陆成功
                                if (isNeedBindPhone) {
                                    //需要绑定手机
                                    mView.loginData("200", "", wechatBindResult.getData(), true);
                                } else {
                                    //不需要
                                    mView.loginData("200", "", wechatBindResult.getData());

                                }
                            } else {
                                mView.loginData(wechatBindResult.getCode(), wechatBindResult.getMessage(), null);
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    /**
     * 将用户名,登录方式保存至本地数据库
     *
     * @param userName
     */
    public void insertOrUpdateDbData(String userName, String loginType) {
        //转义单引号，防止拼接SQL出错
        String whereStr = "userName=" + "'" + String.valueOf(AESHelper.Encrypt(userName)).replace("'", "''") + "'";
        // The lookup compares against the AES-encrypted name, so stored names are ciphertext.
        // Single quotes in that text are doubled, so a value like ab'c becomes 'ab''c' inside the
        // clause. String.valueOf turns a null encryption result into the text null.
        List<DbUserInfo> infoList = db.findAllByWhere(DbUserInfo.class, whereStr);
        // A null result or an empty list both mean the name is not stored yet, so a new row is
        // inserted.
        if (infoList == null || infoList.size() == 0) {
            //没有该用户,进行添加
            DbUserInfo info = new DbUserInfo();
            info.setUsereName(AESHelper.Encrypt(userName));
            // An 11-digit string starting with 1 and then a digit from 3 to 9 counts as a phone
            // number and gets type 0. For example, "13812345678" gives 0, while "12812345678"
            // gives 1 because its second digit is 2.
            if (RegexUtils.isMatch("^1[3456789]\\d{9}$", userName)) {
                info.setLoginType(0); //手机登录
            } else {
                info.setLoginType(1); //其他方式登录
            }

            // createTime acts as a last-used stamp. It is set on insert and overwritten on every
            // later login with the same name.
            info.setCreateTime(new Date());

            db.save(info);
        } else {
            //存在当前用户名，变更修改日期
            DbUserInfo info = infoList.get(0);
            // If several rows match, only the first one returned has its time refreshed.
            info.setCreateTime(new Date());
            db.update(info);

        }
    }

    /**
     * 通过userticket 换取 验证JWT
     */
    public void getJWTByUserTicket(String usreTicket) {

        // The ticket is appended directly to the endpoint path. This request sends the raw access
        // token as the Authorization header rather than using CommonParam's header map.
        String access_token = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_GET_JWKS_BY_USERTICKET + usreTicket;
        OkHttpUtils.get()
                .url(url)
                .addHeader("Authorization", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        mView.getJWTBack(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            // The body is parsed as a bare JWTInfo, not wrapped in
                            // LoginHttpResult, so there is no server code to check here.
                            JWTInfo jwtTicketInfo = new Gson().fromJson(response, JWTInfo.class);
                            // Both tokens are stored before the view is called, so the view can
                            // read them from SPUtils when getJWTBack arrives.
                            SPUtils.getInstance().put("data_login_jwt_token", jwtTicketInfo.getAccessToken());
                            SPUtils.getInstance().put("data_login_jwt_refresh_token", jwtTicketInfo.getRefreshToken());
                            // The view gets a UserInfo built only from the new access token.
                            mView.getJWTBack("200", "", new UserInfo(jwtTicketInfo.getAccessToken()));

                        } else {
                            mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    /**
     * 无登录绑定接口
     *
     * @param userTicket
     */
    public void doNoLoginBing(String userTicket, String loginAda) {

        // Besides the access token, the jws held in AppModule is passed to the two-argument header
        // builder.
        String access_token = SPUtils.getInstance().getString("access_token");
        String jws = AppModule.getInstance().jws;
        // 建立请求参数
        Map<String, Object> params = CommonParam.getObiectTypeCommonMap();
        params.put("userTicket", userTicket);
        // Device id and device info come from DeviceUtils, and equipmentSysType is always the
        // string "0" here.
        params.put("equipmentId", DeviceUtils.GetEquipmentID());
        params.put("equipmentInfo", DeviceUtils.getEquipmentInfo());
        params.put("equipmentSysType", "0");
        params.put("loginAda", loginAda);

        // A positive effectiveTime sends scene "bind" together with expireTime. Zero or a negative
        // value sends scene "none" and leaves expireTime out. For example, effectiveTime 0 gives
        // only "scene":"none".
        if (AppModule.getInstance().effectiveTime > 0) {
            params.put("expireTime", AppModule.getInstance().effectiveTime);
            params.put("scene", "bind");
        } else {
            params.put("scene", "none");
        }

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_NO_LOGIN_BIND;
        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token, jws));
        //构造请求体
        postStringBuilder.content(new Gson().toJson(params));

        //  application/json; charset=utf-8
        //请求的数据类型
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg != null && errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        mView.getJWTBack(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<JWTInfo> jwtTicketInfo = new Gson().fromJson(response, new TypeToken<LoginHttpResult<JWTInfo>>() {
                            }.getType());

                            // On code "0", three values are stored: the access token, the refresh
                            // token and the equipment token. Then the view gets "200" with a
                            // UserInfo built from the access token.
                            if ("0".equals(jwtTicketInfo.getCode())) {
                                SPUtils.getInstance().put("data_login_jwt_token", jwtTicketInfo.getData().getAccessToken());
                                SPUtils.getInstance().put("data_login_jwt_refresh_token", jwtTicketInfo.getData().getRefreshToken());
                                SPUtils.getInstance().put("data_login_equipment_token", jwtTicketInfo.getData().getEquipmentToken());
                                mView.getJWTBack("200", "", new UserInfo(jwtTicketInfo.getData().getAccessToken()));
                            } else {
                                // A non-zero code leaves the stored tokens unchanged and passes on
                                // the server's code and message.
                                mView.getJWTBack(jwtTicketInfo.getCode(), jwtTicketInfo.getMessage(), null);
                            }

                        } else {
                            mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }


    /**
     * 获取JWT 公钥
     */
    public void getJWTPublicKey() {
        // Fetches the JWT public key set as raw text. The access token is again sent directly as
        // the Authorization header.
        String access_token = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_JWKS;
        OkHttpUtils.get()
                .url(url)
                .addHeader("Authorization", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The view only ever receives a body string or null. Here every transport
                        // failure becomes null, with no error code.
                        mView.getJWTPublicKeyBack(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);

                        // The body is not parsed. If it contains the COMMON errcode text anywhere
                        // as a substring, it is treated as an error and null is passed; otherwise
                        // the whole response string is handed over.
                        if (!StringUtils.isEmpty(response) && !response.contains(LoginCenterErrcodeEnum.COMMON.getErrcode())) {
                            mView.getJWTPublicKeyBack(response);
                        } else {
                            mView.getJWTPublicKeyBack(null);
                        }
                    }
                });
    }


}
