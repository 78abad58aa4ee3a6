/*
 * Handles SMS-code login by phone: it requests a code, then logs in with it, and remembers the
 * phone number in the local database. Both requests post getCommonMap plus their own fields as
 * JSON with the cached access token. The code request also carries a Referer header, and the login
 * adds the unionid held in AppModule. getSmsCode reports to the view's getAuthCode, and
 * doLoginBySmsCode reports to its loginData. On a successful login TWLoginActivity.loginType is
 * set to 3.
 */
package com.welnodor.logincenter.module.twlogin;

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

public class TWLoginByPhonePresenter {

    private static String TAG = "LoginByPhonePresenter";
    /**
     * The view gets getAuthCode for the code request and loginData for the login, always from the
     * HTTP callbacks.
     */
    private TWILoginPhoneView mView;
    private FinalDb db = null;

    public TWLoginByPhonePresenter(TWILoginPhoneView mView) {
        this.mView = mView;
        // One FinalDb per presenter, used by getDbDataList and insertOrUpdateDbData.
        db = SQLUtil.createDB();
    }

    /**
     * 获取登录验证码
     * @param userName
     */
    public void getSmsCode(String userName){
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, String> commonMap = getCommonMap();

        //手机号码
        commonMap.put("phoneNumber", userName);

        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_SMS_LOGIN;

        // Unlike the login request below, this one sets a fixed Referer header. Neither request
        // sends an appsecret header.
        OkHttpUtils.postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .addHeader("Referer","http://www.shopnet.example")
                .content(new Gson().toJson(commonMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String ecode = MyErrcodeEnum.CODE_NO_DATA.getVal()+"";
                        if(e instanceof IOException) {
                            String msg = ((IOException)e).getMessage();
                            LogUtils.w("IOException",msg);
                            // A 401 is detected only through the text of an IOException message,
                            // and is reported as code "401" rather than CODE_NO_DATA.
                            if(msg != null && msg.contains("401")) {
                                ecode = "401";
                            }
                        }
                        mView.getAuthCode(ecode,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is logged before the empty check, so a null or empty
                        // body is also logged.
                        LogUtils.w(TAG, response);
                        if(!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> loginInfoResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());
                            // Server errcode "0" is reported to the view as "200" with the parsed
                            // SmsInfo.
                            if("0".equals(loginInfoResult.getErrcode())){
                                mView.getAuthCode("200","",loginInfoResult.getResult());
                            }else{
                                // On failure the view gets the server's errcode and errmsg but a
                                // null result, even if the server sent one.
                                mView.getAuthCode(loginInfoResult.getErrcode(), loginInfoResult.getErrmsg(), null);
                            }
                        }else {
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal()+"",MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }

                    }
                });
    }

    /**
     * 使用短信验证码登录
     * @param userName
     * @param smsCode
     */
    public void doLoginBySmsCode(String userName, String smsCode) {
        String accessToken = SPUtils.getInstance().getString("access_token");

        Map<String, String> commonMap = getCommonMap();

        //手机号码
        commonMap.put("phoneNumber", userName);
        //验证码
        commonMap.put("smsCode", smsCode);

        //unionid 微信公众号唯一标识
        commonMap.put("unionid", AppModule.getInstance().unionId);


        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_SMS;

        OkHttpUtils.postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .content(new Gson().toJson(commonMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String ecode = MyErrcodeEnum.CODE_NO_DATA.getVal()+"";
                        if(e instanceof IOException) {
                            String msg = ((IOException)e).getMessage();
                            LogUtils.w("IOException",msg);
                            // This uses the same "401" message test as the code request, with the
                            // result delivered through loginData.
                            if(msg != null && msg.contains("401")) {
                                ecode = "401";
                            }
                        }
                        mView.loginData(ecode,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if(!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> loginInfoResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            // errcode "0" marks success. The view gets "200" and the UserInfo, and
                            // the activity records loginType 3.
                            if("0".equals(loginInfoResult.getErrcode())){
                                //通过输入短信验证码登录登录，记录登录方式为“3”
                                TWLoginActivity.loginType = 3;
                                mView.loginData("200","",loginInfoResult.getResult());
                            }else{
                                // Failures pass the server's errcode, errmsg and result straight
                                // to the view.
                                mView.loginData(loginInfoResult.getErrcode(), loginInfoResult.getErrmsg(),loginInfoResult.getResult());
                            }

                        }else {
                            // An empty body is reported with CODE_NO_DATA's value and description.
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal()+"",MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }
                    }
                });
    }



    /**
     * A fresh map is built per call holding channelId and the "tag_uuid" value. Callers then add
     * phoneNumber and other fields to it.
     */
    public Map<String, String> getCommonMap() {
        String uuid = SPUtils.getInstance().getString("tag_uuid");
        String channel = AppModule.getInstance().app_channel_id;
        Map<String, String> commonMap = new HashMap<>();
        //渠道id
        commonMap.put("channelId", channel);
        //请求唯一标记id
        commonMap.put("uuid", uuid);

        return commonMap;
    }


    /**
     * 如果不为null则不需要重新获取token
     * @return AccessTokenInfo
     */
    public AccessTokenInfo getCacheAccessTokenInfo() {
        String token = SPUtils.getInstance().getString("access_token");
        String expireTime = SPUtils.getInstance().getString("expire_time");
        String refreshToken = SPUtils.getInstance().getString("refresh_token");
        AccessTokenInfo info = null;
        // All three cached values must be non-empty. Otherwise null is returned, meaning a new
        // token has to be fetched.
        if(ObjectUtils.isNotEmpty(token)
                && ObjectUtils.isNotEmpty(expireTime)
                && ObjectUtils.isNotEmpty(refreshToken)) {
            info = new AccessTokenInfo(token,expireTime,refreshToken);
        }
        return info;
    }



    public List<DbUserInfo> getDbDataList() {
        // Rows come back in whatever order FinalDb returns them, with no sort on createTime.
        return db.findAll(DbUserInfo.class);
    }

    public void insertOrUpdateDbData(String userName,String passwords) {
        // The lookup is by encrypted phone number with quotes doubled, so it finds a row only if
        // encryption of the same number repeats exactly.
        String sql = "userName='" + (userName == null ? null : AESHelper.Encrypt(userName).replace("'", "''")) + "'";
        List<DbUserInfo> dbUserInfoList = db.findAllByWhere(DbUserInfo.class,sql);
        if(dbUserInfoList != null && dbUserInfoList.size() != 0) {
            // For an existing row only the first match is changed: its stored secret is replaced
            // and its createTime refreshed.
            DbUserInfo temp = dbUserInfoList.get(0);
            temp.setPassword(AESHelper.Encrypt(passwords));
            temp.setCreateTime(new Date());
            db.update(temp);
        }else {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(AESHelper.Encrypt(userName));
            dbUserInfo.setPassword(AESHelper.Encrypt(passwords));
            // Every row first saved through this presenter gets loginType 2, whatever the number
            // looks like.
            dbUserInfo.setLoginType(2);
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        }

    }

}
