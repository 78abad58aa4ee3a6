/*
 * Runs account-number and phone-number password logins against the login server, and keeps a local
 * table of remembered accounts. Each login builds a JSON body from getCommonMap plus the
 * credentials, and sends it with the cached access token and a JSON "appsecret" header from
 * getHeadMap. The server's reply is parsed into LoginHttpResult and handed to the view. On success
 * it also sets TWLoginActivity.loginType to 2 for account logins or 1 for phone logins. The
 * FinalDb created in the constructor backs getDbDataList and insertOrUpdateDbData, and shortList
 * reorders those rows against typed input.
 */
package com.welnodor.logincenter.module.twlogin;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.net.LoginApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class TWLoginByAdaPresenter {

    private static String TAG = "LoginByAdaPresenter";
    /**
     * Receives every login outcome: loginData for account logins and loginByPhoneData for phone
     * logins, both called from the HTTP callbacks.
     */
    private TWILoginAdaView mView;
    private FinalDb db = null;
    public TWLoginByAdaPresenter(TWILoginAdaView mView) {
        this.mView = mView;
        // The database is opened once per presenter and shared by the list, insert/update and sort
        // helpers below.
        db = SQLUtil.createDB();
    }


    /**
     * 用户账号密码登录
     * @param userName
     * @param password
     */
    public void doLoginByAda(String userName, String password) {
        // The token is read from SPUtils and sent unchecked; getCacheAccessTokenInfo is where
        // presence of a cached token is tested.
        String accessToken = SPUtils.getInstance().getString("access_token");

        Map<String, String> commonMap = getCommonMap();

        // The server receives the normalized number, so "36000001234567" is posted as "1234567"
        // (see handlerAda).
        String userStr = handlerAda(userName);
        //用户名
        commonMap.put("ada", userStr);
        //密码
        commonMap.put("password", password);


        String url = CommonStringUtil.BASE_URL + LoginApi.URL_ADA_PWD;
        // The body is the common map as JSON. The appsecret header is the device map from
        // getHeadMap, also serialized to JSON.
        OkHttpUtils.postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .addHeader("appsecret",new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(commonMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any failure that is not recognized below is reported with the
                        // CODE_NO_DATA value.
                        String ecode = MyErrcodeEnum.CODE_NO_DATA.getVal()+"";
                        if(e instanceof IOException) {
                            String msg = ((IOException)e).getMessage();
                            LogUtils.w("IOException",msg);
                            // An HTTP 401 is recognized only by the text "401" in an IOException
                            // message, and is then passed on as code "401" so the view can treat
                            // it apart from other failures.
                            if(msg != null && msg.contains("401")) {
                                ecode = "401";
                            }
                        }
                        mView.loginData(ecode,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(!StringUtils.isEmpty(response)) {
                            LogUtils.w(TAG, response);
                            LoginHttpResult<LoginInfo> loginInfoResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());
                            // The server signals success with errcode "0". The view instead gets
                            // "200" with an empty message, so views test for "200", not "0".
                            if("0".equals(loginInfoResult.getErrcode())){
                                //通过输入ADA+密码登录登录，记录登录方式为“2”
                                TWLoginActivity.loginType = 2;
                                mView.loginData("200","",loginInfoResult.getResult());
                            }else{
                                // On failure the server's own errcode and errmsg pass through
                                // unchanged, together with whatever result the server sent.
                                mView.loginData(loginInfoResult.getErrcode(), loginInfoResult.getErrmsg(), loginInfoResult.getResult());
                            }

                        }else {
                            // An empty or null body gets CODE_NO_DATA's value and description,
                            // with no result.
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal()+"",MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }
                    }
                });
    }

    // 14位且以"360"开头的ADA号：去掉"360"前缀及其后的前导0
    private String handlerAda(String userName) {
        String userStr = userName;
        // Only 14-character input beginning "360" is changed. For example, "36000001234567" loses
        // "360" to become "00001234567", then its leading zeros to become "1234567". Any other
        // input is returned as given.
        if (userName.length() == 14 && userName.startsWith("360")) {
            userStr = userName.replaceFirst("360", "");
            int index = 0;
            // Each pass removes the first "0", which is the leading one because of the startsWith
            // test, so the string shrinks until it is empty or starts with another digit. index
            // stays 0, so the bound only stops the loop on an empty string.
            while (index < userStr.length() && userStr.startsWith("0")) {
                userStr = userStr.replaceFirst("0", "");
            }
        }
        return userStr;
    }

    /**
     * 使用手机号密码登录
     * @param userName
     * @param password
     */
    public void doLoginByPhone(String userName, String password) {
        String accessToken = SPUtils.getInstance().getString("access_token");

        Map<String, String> commonMap = getCommonMap();

        //用户名
        commonMap.put("phoneNumber", userName);
        //密码
        commonMap.put("password", password);


        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_PWD;
        OkHttpUtils.postString()
                .url(url)
                .addHeader("Authorization", accessToken)
                .addHeader("appsecret",new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(commonMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String ecode = MyErrcodeEnum.CODE_NO_DATA.getVal()+"";
                        mView.loginByPhoneData(ecode,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(!StringUtils.isEmpty(response)) {
                            LogUtils.w(TAG, response);
                            LoginHttpResult<UserInfo> loginInfoResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            if("0".equals(loginInfoResult.getErrcode())){
                                //通过输入手机号+密码登录，记录登录方式为“1”
                                TWLoginActivity.loginType = 1;
                                mView.loginByPhoneData("200","",loginInfoResult.getResult());
                            }else{
                                mView.loginByPhoneData(loginInfoResult.getErrcode(), loginInfoResult.getErrmsg(),loginInfoResult.getResult());
                            }

                        }else {
                            mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal()+"",MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }
                    }
                });
    }

    /**
     * A new map is built on each call, so each request can add its own fields without affecting
     * others. uuid comes from SPUtils key "tag_uuid" and channelId from AppModule.
     */
    public Map<String, String> getCommonMap() {
        String uuid = SPUtils.getInstance().getString("tag_uuid");
        String channel =   AppModule.getInstance().app_channel_id;
        Map<String, String> commonMap = new HashMap<>();
        //渠道id
        commonMap.put("channelId", channel);
        //请求唯一标记id
        commonMap.put("uuid", uuid);

        return commonMap;
    }

    /**
     * Holds the fields that go, as JSON, into the "appsecret" header. Each value comes from
     * DeviceUtils under the key shown, except the fixed Action and OS strings and the Channel from
     * AppModule.
     */
    public Map<String,String> getHeadMap() {
        Map<String, String> headMap = new HashMap<>();

        headMap.put("Action", "app_android_test_id");

        headMap.put("Channel", AppModule.getInstance().app_channel_id);

        headMap.put("ChannelType", DeviceUtils.getModel());

        headMap.put("SessionID", DeviceUtils.getSDKVersionName());

        headMap.put("DevID", DeviceUtils.getAndroidID());

        headMap.put("OS", "android");

        headMap.put("IP", DeviceUtils.getManufacturer());

        headMap.put("MAC", DeviceUtils.getMacAddress());

        return headMap;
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
        // Returns null unless access token, expiry time and refresh token are all non-empty. A
        // partially cached token is therefore treated as no token.
        if(ObjectUtils.isNotEmpty(token)
                && ObjectUtils.isNotEmpty(expireTime)
                && ObjectUtils.isNotEmpty(refreshToken)) {
            info = new AccessTokenInfo(token,expireTime,refreshToken);
        }
        return info;
    }


    public List<DbUserInfo> getDbDataList() {
        // Rows are returned newest first. insertOrUpdateDbData resets createTime on each login, so
        // the most recent account leads the list.
        return db.findAll(DbUserInfo.class,"createTime desc");
    }

    public void insertOrUpdateDbData(String userName,String passwords) {
        // Rows are matched by the encrypted user name, with single quotes doubled for SQL. A match
        // therefore needs AESHelper.Encrypt to give the same output for the same name.
        String sql = "userName='" + (userName == null ? null : AESHelper.Encrypt(userName).replace("'", "''")) + "'";
        List<DbUserInfo> dbUserInfoList = db.findAllByWhere(DbUserInfo.class,sql);
        if(dbUserInfoList != null && dbUserInfoList.size() != 0) {
            // Only the first matching row is updated. Its password is re-encrypted and its
            // createTime set to now, which moves it to the top of getDbDataList.
            DbUserInfo temp = dbUserInfoList.get(0);
            temp.setPassword(AESHelper.Encrypt(passwords));
            temp.setCreateTime(new Date());
            db.update(temp);
        }else {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(AESHelper.Encrypt(userName));
            dbUserInfo.setPassword(AESHelper.Encrypt(passwords));
            // A new row gets loginType 0 when the name is a mainland-style mobile number: 11
            // digits starting "1" then 3–9, e.g. "13812345678". Anything else, such as an account
            // number, gets 1.
            if (RegexUtils.isMatch("^1[3456789]\\d{9}$", userName)) {
                dbUserInfo.setLoginType(0);
            }else {
                dbUserInfo.setLoginType(1);
            }
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        }

    }


    /**
     * This is a stable split. Rows whose decrypted name starts with key come first, the rest
     * follow, and each group keeps the order of dataList. For example, names [ab, xa, ac] with key
     * "a" give [ab, ac, xa].
     */
    public List<DbUserInfo> shortList(List<DbUserInfo> dataList,String key) {
        List<DbUserInfo> shortDataList = new ArrayList<>();
        //以输入内容开头的账号排在前面
        List<DbUserInfo> exist = new ArrayList<>();
        List<DbUserInfo> noExist = new ArrayList<>();
        for (DbUserInfo item : dataList) {
            if(AESHelper.Decrypt(item.getUserName()).startsWith(key)) {
                exist.add(item);
            }else {
                noExist.add(item);
            }
        }
        shortDataList.addAll(exist);
        shortDataList.addAll(noExist);
        return shortDataList;
    }
}
