/*
 * Runs phone-number login: it requests an SMS code, submits that code to log in, and reports each
 * outcome to the ILoginPhoneView as a status string, a message and an optional payload. Both
 * network calls read the cached access token from shared preferences and post the common parameter
 * map as JSON. They turn transport failures, empty bodies and server error codes into the same
 * view callback, where "200" means success. The class also reads cached token data and keeps a
 * local database of encrypted phone numbers, through one FinalDb handle opened in the constructor.
 */
package com.welnodor.logincenter.module.login.presenter;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.view.ILoginPhoneView;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class LoginByPhonePresenter {

    private static String TAG = "LoginByPhonePresenter";
    private FinalDb db = null;
    private ILoginPhoneView mView;

    /**
     * The view receives every result callback. The database is created here so that getDbDataList
     * and insertOrUpdateDbData can use it straight away.
     */
    public LoginByPhonePresenter(ILoginPhoneView view) {
        this.mView = view;
        db = SQLUtil.createDB();
    }

    /**
     * Works asynchronously: the result arrives later through mView.getAuthCode, never as a return
     * value.
     */
    public void getSmsCode(String phoneNum) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> map = CommonParam.getCommonMap();
        map.put("phoneNumber", phoneNum);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_SMS_LOGIN;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(accessToken))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Starts from the no-data code. Only an IOException whose message contains
                        // "401" is reported as "401": a message "HTTP 401" gives codeVal "401",
                        // while any other failure keeps the no-data code.
                        String codeVal = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401"))
                                codeVal = "401";
                        }
                        mView.getAuthCode(codeVal, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> httpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());
                            // Success is decided by errcode "0", and the view then gets "200" with
                            // the parsed SmsInfo. Any other errcode is passed through with the
                            // server message and no payload.
                            if ("0".equals(httpResult.getErrcode())) {
                                mView.getAuthCode("200", "", httpResult.getResult());
                            } else
                                mView.getAuthCode(httpResult.getErrcode(), httpResult.getErrmsg(), null);
                        } else {
                            // A null or empty body is not parsed; it is reported with the no-data
                            // code and its description.
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * Sends the phone number, the SMS code and the union id held by AppModule. The result arrives
     * asynchronously through mView.loginData.
     */
    public void doLoginBySmsCode(String phoneNum, String smsCode) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> map = CommonParam.getCommonMap();
        map.put("phoneNumber", phoneNum);
        map.put("smsCode", smsCode);
        map.put("unionid", AppModule.getInstance().unionId);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_SMS;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(accessToken))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same mapping as in getSmsCode: "401" only when an IOException message
                        // contains it, otherwise the no-data code.
                        String codeVal = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401"))
                                codeVal = "401";
                        }
                        mView.loginData(codeVal, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> httpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // This response is checked through getCode rather than getErrcode. On
                            // "0" the static login type on LoginByNormalFragment is set to 3
                            // before the view is told, so the value is already in place when
                            // loginData runs. On any other code the server data is still forwarded
                            // to the view.
                            if ("0".equals(httpResult.getCode())) {
                                LoginByNormalFragment.loginType = 3;
                                mView.loginData("200", "", httpResult.getData());
                            } else
                                mView.loginData(httpResult.getCode(), httpResult.getErrmsg(), httpResult.getData());
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * Returns null unless all three preference values are non-empty. A partial set, such as a
     * token with no refresh token, counts as no cache.
     */
    public AccessTokenInfo getCacheAccessTokenInfo() {
        AccessTokenInfo result = null;
        String accessToken = SPUtils.getInstance().getString("access_token");
        String expireTime = SPUtils.getInstance().getString("expire_time");
        String refreshToken = SPUtils.getInstance().getString("refresh_token");
        if (ObjectUtils.isNotEmpty(accessToken) && ObjectUtils.isNotEmpty(expireTime)
                && ObjectUtils.isNotEmpty(refreshToken)) {
            result = new AccessTokenInfo(accessToken, expireTime, refreshToken);
        }
        return result;
    }

    /**
     * Returns every stored DbUserInfo row straight from the FinalDb handle, with no filtering.
     */
    public List<DbUserInfo> getDbDataList() {
        return db.findAll(DbUserInfo.class);
    }

    /**
     * Rows are keyed by the encrypted phone number stored in userName. A new number gets a row
     * with login type 2 and the current time. A known number gets its password set to the
     * encrypted SMS code and its time refreshed.
     */
    public void insertOrUpdateDbData(String phoneStr, String smsCode) {
        AESHelper.Encrypt(phoneStr);
        // quotes are doubled so the value cannot break out of the SQL literal
        String sqlWhere = "userName='" + String.valueOf(AESHelper.Encrypt(phoneStr)).replace("'", "''") + "'";
        List<DbUserInfo> cacheList = db.findAllByWhere(DbUserInfo.class, sqlWhere);
        // A null or empty result from the lookup means the number is not stored yet.
        if (cacheList == null || cacheList.size() == 0) {
            // insert
            DbUserInfo user = new DbUserInfo();
            user.setUsereName(AESHelper.Encrypt(phoneStr));
            user.setLoginType(2);
            user.setCreateTime(new Date());
            db.save(user);
        } else {
            // update
            DbUserInfo dbUserInfo = cacheList.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(smsCode));
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }
}
