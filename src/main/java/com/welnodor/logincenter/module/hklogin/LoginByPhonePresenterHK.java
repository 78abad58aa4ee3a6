/*
 * Requests SMS codes and performs SMS-code logins against the HK login API, and stores remembered
 * phone accounts in the local database. Both requests build their body from getCommonMap plus
 * their own fields, send the cached access token as Authorization, and report to the
 * ILoginPhoneViewHK given to the constructor. Server errcode "0" reaches the view as "200". A
 * successful SMS login records login type 3 and the returned ada. The database helpers follow the
 * same pattern as those in LoginByAdaPresenterHK, but new rows get login type 2 and the list is
 * read without ordering.
 */
package com.welnodor.logincenter.module.hklogin;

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
import com.welnodor.logincenter.net.LoginApiHK;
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

public class LoginByPhonePresenterHK {
    private static String TAG = "LoginByPhonePresenterHK";
    private ILoginPhoneViewHK mView;

    private FinalDb db=null;

    public LoginByPhonePresenterHK(ILoginPhoneViewHK mView) {
        this.mView = mView;
        db=SQLUtil.createDB();
    }

    /**
     * 请求获取验证码
     */

    public void getSmsCode(String phoneNumber,String code) {
        // The code request sends a fixed Referer header and, unlike the calls in
        // LoginByAdaPresenterHK, no appsecret header.
        String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> mapData = getCommonMap();
        mapData.put("phoneNumber", phoneNumber);
        mapData.put("countryCode", code);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_PHONE_SMS_LOGIN;
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .addHeader("Referer", "http://www.login-portal.example")
                .content(new Gson().toJson(mapData))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // An IOException whose message contains 401 is reported as "401"; any
                        // other failure is reported as CODE_NO_DATA, with the exception message as
                        // errMsg.
                        String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = e.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errCode = "401";
                            }
                        }
                        mView.getAuthCode(errCode, e.getMessage(), null);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> sendSmsHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());

                            // On errcode "0" the SmsInfo result goes to the view with "200";
                            // otherwise the server errcode and errmsg are passed with a null
                            // result.
                            if ("0".equals(sendSmsHttpResult.getErrcode())) {
                                mView.getAuthCode("200", "", sendSmsHttpResult.getResult());
                            } else {
                                mView.getAuthCode(sendSmsHttpResult.getErrcode(), sendSmsHttpResult.getErrmsg(), null);
                            }
                        } else {
                            // An empty body is reported as CODE_NO_DATA with that enum's
                            // description.
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }




    /**
     * 短信验证码登录
     *
     * @param phoneNumber
     * @param code
     * @param areaCode
     */
    public void doLoginBySmsCode(String phoneNumber, String code,String areaCode) {
        String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> mapData = getCommonMap();
        mapData.put("mobilePhone", phoneNumber);
        mapData.put("smsCode", code);
        mapData.put("countryCode", areaCode);
        // The unionid currently held in AppModule is added to the body as is.
        mapData.put("unionid", AppModule.getInstance().unionId);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_PHONE_SMS;
        // This request sends only the Authorization header.
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .content(new Gson().toJson(mapData))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = e.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errCode = "401";
                            }
                        }
                        mView.loginData(errCode, e.getMessage(), null);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> httpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // The ada is copied into AppModule before errcode is checked, so a
                            // failed login that still carries a result also overwrites it.
                            AppModule.getInstance().ada = httpResult.getResult().getAda();
                            if ("0".equals(httpResult.getErrcode())) {
                                // 3 marks an SMS-code login, kept both in the static field and in
                                // preferences under locale_login_type.
                                LoginActivityHK.loginType = 3;
                                SPUtils.getInstance().put("locale_login_type", 3);

                                mView.loginData("200", "", httpResult.getResult());
                            } else {
                                mView.loginData(httpResult.getErrcode(), httpResult.getErrmsg(), null);
                            }
                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }


    /**
     * 获取公共参数
     *
     * @return
     */
    public Map<String, String> getCommonMap() {
        // Returns a new map on each call, holding the channel id and the uuid cached under
        // tag_uuid; callers add their own fields to it.
        String uuidString = SPUtils.getInstance().getString("tag_uuid");
        String channelId = AppModule.getInstance().app_channel_id;
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("uuid", uuidString);
        return map;
    }



    /**
     * 获取本地缓存的token
     *
     * @return
     */
    public AccessTokenInfo getCacheAccessTokenInfo() {
        String accessToken=SPUtils.getInstance().getString("access_token");
        String expireTime=SPUtils.getInstance().getString("expire_time");
        String refreshToken=SPUtils.getInstance().getString("refresh_token");
        // Returns a token object only when the access token, expiry and refresh token are all
        // non-empty; otherwise returns null.
        if(ObjectUtils.isNotEmpty(accessToken)&&ObjectUtils.isNotEmpty(expireTime)&&ObjectUtils.isNotEmpty(refreshToken)){
            return new AccessTokenInfo(accessToken,expireTime,refreshToken);
        }else{
            return null;
        }
    }


    /**
     * 查询数据库列表
     * @return
     */
    public List<DbUserInfo> getDbDataList(){
        // No ordering is requested, so unlike LoginByAdaPresenterHK the rows come back in whatever
        // order the database yields.
        return db.findAll(DbUserInfo.class);
    }


    /**
     * 新增更新db数据
     * @param num
     * @param pwd
     * @param areaCodeIndex
     */
    public void insertOrUpdateDbData(String num,String pwd,int areaCodeIndex) {
        // 单引号转义，避免拼接进 SQL 条件
        String where = "userName='" + (num == null ? null : AESHelper.Encrypt(num).replace("'", "''")) + "'";
        // Lookup uses the encrypted user name. The first match is updated in place; if there is
        // none, a new row is saved.
        List<DbUserInfo> infoList = db.findAllByWhere(DbUserInfo.class, where);
        if (infoList != null && infoList.size() != 0) {
            // An existing row keeps its user name and login type; its password, area-code index
            // and timestamp are replaced.
            DbUserInfo info = infoList.get(0);
            info.setPassword(AESHelper.Encrypt(pwd));
            info.setAreaCodeIndex(areaCodeIndex);
            info.setCreateTime(new Date());
            db.update(info);
        } else {
            DbUserInfo info = new DbUserInfo();
            info.setUsereName(AESHelper.Encrypt(num));
            info.setPassword(AESHelper.Encrypt(pwd));
            info.setAreaCodeIndex(areaCodeIndex);
            // New rows saved by this presenter get login type 2, unlike the 0 used in
            // LoginByAdaPresenterHK.
            info.setLoginType(2);
            info.setCreateTime(new Date());
            db.save(info);
        }

    }


}
