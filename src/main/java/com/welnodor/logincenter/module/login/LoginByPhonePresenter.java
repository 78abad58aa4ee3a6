/*
 * Drives the SMS-code login screen. getSmsCode and doLoginBySmsCode each post a JSON body built
 * from getCommonMap plus their own fields, with the access token cached in SPUtils as the
 * Authorization header. They report every outcome to ILoginPhoneView as a status string, a message
 * and a result: a server errcode of "0" becomes "200", while transport errors become 401 or the
 * CODE_NO_DATA value. The FinalDb handle opened in the constructor is shared by getDbDataList and
 * insertOrUpdateDbData, which keep one local row per user name with the password passed through
 * AESHelper.Encrypt.
 */
package com.welnodor.logincenter.module.login;

import android.util.Log;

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

public class LoginByPhonePresenter {

    private static String TAG = "LoginByPhonePresenter";
    private ILoginPhoneView mView;
    /**
     * Opened once per presenter in the constructor and reused by both database methods below.
     */
    private FinalDb db = null;

    public LoginByPhonePresenter(ILoginPhoneView mView) {
        this.mView = mView;
        db = FinalDb.create(AppModule.getInstance().application);//创建数据库
    }

    public void getSmsCode(String phoneNumber) {
        // Read fresh on each call, so a token stored after this presenter was built is still
        // picked up.
        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        requestMap.put("phoneNumber", phoneNumber);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_SMS_LOGIN;

        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Authorization", access_token)
                .addHeader("Referer", "http://www.portal-site.example")
                .content(new Gson().toJson(requestMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Any failure starts as the CODE_NO_DATA value; only an IOException whose
                        // message contains "401" anywhere, e.g. "Request failed: 401", is reported
                        // as 401, so a rejected token can be told apart from other failures.
                        int errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal();
                        if (e instanceof IOException) {
                            String errorStr = ((IOException) e).getMessage();
                            Log.w("IOException", String.valueOf(errorStr));
                            if (errorStr != null && errorStr.contains("401")) {
                                errorCode = 401;
                            }
                        }
                        // No SmsInfo exists on failure, so the view must accept a null result.
                        mView.getAuthCode(String.valueOf(errorCode), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.w(TAG, response);
                        // An empty body is reported with CODE_NO_DATA's value and description
                        // instead of being parsed.
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> baseResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());

                            // The server signals success with errcode "0"; the view is given "200"
                            // instead, the success code used by every callback in this package.
                            if ("0".equals(baseResult.getErrcode())) {
                                mView.getAuthCode("200", "", baseResult.getResult());
                            } else {
                                // Server-side failures forward the server's own errcode and errmsg
                                // unchanged.
                                mView.getAuthCode(baseResult.getErrcode(), baseResult.getErrmsg(), null);
                            }
                        } else {
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    public void doLoginBySmsCode(String phoneNumber, String smsCode) {
        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> requestMap = getCommonMap();
        requestMap.put("phoneNumber", phoneNumber);
        requestMap.put("smsCode", smsCode);
        // Taken from shared AppModule state, so whatever AppModule currently holds, possibly null,
        // is sent.
        requestMap.put("unionid", AppModule.getInstance().unionId);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_SMS;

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

                            // On success the login type is recorded as 3 before the view is told,
                            // so the view can already read it when handling "200".
                            if ("0".equals(baseResult.getErrcode())) {
                                // 缓存登录类型
                                LoginActivity.loginType = 3;
                                mView.loginData("200", "", baseResult.getResult());
                            } else {
                                // Unlike getSmsCode, the failure path here still passes the parsed
                                // result, which may be null.
                                mView.loginData(baseResult.getErrcode(), baseResult.getErrmsg(), baseResult.getResult());
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    // 获取公共参数部分，非必填，用于客户端统计，不影响功能
    public Map<String, String> getCommonMap() {
        // The map is new on each call, so callers may add or overwrite entries without affecting
        // other requests.
        String loginTagUUID = SPUtils.getInstance().getString("tag_uuid");
        String app_channel_id = SPUtils.getInstance().getString("app_channel_id");
        Map<String, String> commonMap = new HashMap<String, String>();
        // 请求来源编号(长度20)
        commonMap.put("channelId", app_channel_id);
        // 本机标识，登录成功后会返回字段tag_uuid。非必须，用于客户端统计，不影响功能
        commonMap.put("uuid", loginTagUUID);

        return commonMap;
    }

    public AccessTokenInfo getCacheAccessTokenInfo() {
        String access_token = SPUtils.getInstance().getString("access_token");
        String expires_in = SPUtils.getInstance().getString("expire_time");
        String refresh_token = SPUtils.getInstance().getString("refresh_token");
        AccessTokenInfo accessTokenInfo = null;
        // All three values must be non-empty; if any one is missing the cache counts as absent and
        // null is returned, so callers must null-check.
        if (ObjectUtils.isNotEmpty(access_token) && ObjectUtils.isNotEmpty(expires_in) && ObjectUtils.isNotEmpty(refresh_token)) {
            accessTokenInfo = new AccessTokenInfo(access_token, expires_in, refresh_token);
        } else {
            accessTokenInfo = null;
        }
        return accessTokenInfo;
    }

    /*  *******************************  db操作  *******************************/

    /**
     * 获取数据库保存数据集合
     */
    public List<DbUserInfo> getDbDataList() {
        // Returns every stored row, with passwords still in their encrypted form.
        return db.findAll(DbUserInfo.class);
    }

    /**
     * 保存或更新数据库中数据
     *
     * @param userName
     * @param passWord
     */
    public void insertOrUpdateDbData(String userName, String passWord) {
        // 转义单引号，防止拼接SQL被注入
        String strWhere = "userName=" + "'" + String.valueOf(userName).replace("'", "''") + "'";
        // Rows are matched on the exact user name and only the first match is touched;
        // String.valueOf turns a null userName into the text null, which is then matched as a
        // name.
        List<DbUserInfo> dbUserInfoList = db.findAllByWhere(DbUserInfo.class, strWhere);
        if (dbUserInfoList == null || dbUserInfoList.size() == 0) {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(userName);
            dbUserInfo.setPassword(AESHelper.Encrypt(passWord));
            // Rows created here are always tagged with login type 2, unlike LoginPresenter, which
            // chooses 0 or 1 from the name's format.
            dbUserInfo.setLoginType(2);
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        } else {
            DbUserInfo dbUserInfo = dbUserInfoList.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(passWord));
            // An existing row keeps its login type; only the encrypted password and the timestamp
            // change, so createTime ends up holding the time of the last save.
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }
}
