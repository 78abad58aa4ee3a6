/*
 * Logs a user in over HTTP either with an ada identifier or with a phone number and password, and
 * keeps a local table of saved user names with encrypted passwords. Each login method builds a
 * JSON body from getCommonMap plus its credentials, sends the stored access token and a
 * JSON-encoded getHeadMap as headers, and posts asynchronously. Its callback parses the reply and
 * reports a code, message and result to the view, and on success sets LoginActivity.loginType. The
 * database helpers list saved accounts newest first, save or refresh one account, and reorder a
 * list so that prefix matches lead.
 */
package com.welnodor.logincenter.module.login;

import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class LoginByAdaPresenter {

    private static String TAG = "LoginByAdaPresenter";
    /**
     * The view is the only place results go, since both login methods return before the network
     * reply arrives.
     */
    private ILoginAdaView mView;
    private FinalDb db = null;

    public LoginByAdaPresenter(ILoginAdaView mView) {
        this.mView = mView;
        // The database is opened with the application context here, so the DB helper methods below
        // depend on this constructor having run.
        db = FinalDb.create(AppModule.getInstance().application);
    }


    // A 14-digit number starting with "360" loses that prefix and its leading zeros
    private String handlerAda(String ada){

        // Example: "36000012345678" drops "360" to give "00012345678", and the loop strips its
        // three zeros to leave "12345678". The loop is bounded by the 11 remaining characters, so
        // "36000000000000" ends as an empty string. A null ada fails at length().
        if (ada.length() == 14 && ada.startsWith("360")) {
            ada = ada.replaceFirst("360", "");
            int idx = 0;
            int len = ada.length();
            while (idx < len && ada.startsWith("0")) {
                ada = ada.replaceFirst("0", "");
                idx++;
            }
        }
        return ada;
    }

    public void doLoginByAda(final String ada, final String password) {

        final String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> map = getCommonMap();
        map.put("ada",handlerAda(ada));
        map.put("password", password);
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_ADA_PWD;
        // The request runs asynchronously, and only one of the two callbacks below reports the
        // outcome to mView.loginData.
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .addHeader("appsecret",new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors default to CODE_NO_DATA. Only an IOException whose message contains "401"
                // is reported as code "401", and the raw exception message always goes to the
                // view.
                String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                if(e instanceof IOException){
                    String msg = ((IOException)e).getMessage();
                    Log.w("IOException",String.valueOf(msg));
                    if(msg != null && msg.contains("401")){
                        code = "401";
                    }
                }
                mView.loginData(code, e.getMessage(), null);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!StringUtils.isEmpty(response)) {
                    LoginHttpResult<LoginInfo> registerResult;
                    try {
                        // A malformed body is reported as CODE_NO_DATA with the parser's message.
                        // The return stops the code from reading a result that was never assigned.
                        registerResult = new Gson().fromJson(response,
                                new TypeToken<LoginHttpResult<LoginInfo>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                        mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), e.getMessage(), null);
                        return;
                    }
                    // A server errcode of "0" becomes "200" with an empty message, and loginType 2
                    // records an ada login. Any other errcode is passed through with the server's
                    // message and result.
                    if ("0".equals(registerResult.getErrcode())) {
                        LoginActivity.loginType = 2;
                        mView.loginData("200", "", registerResult.getResult());
                    } else {
                        mView.loginData(registerResult.getErrcode(), registerResult.getErrmsg(), registerResult.getResult());
                    }
                } else {
                    // A null or empty body counts as no data and is reported with that code's own
                    // description.
                    mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                }
            }
        });

    }

    public void doLoginByPhone(final String phone, final String password) {

        final String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> map = getCommonMap();
        map.put("phoneNumber", phone);
        map.put("password", password);
        String url = CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_PWD;
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .addHeader("appsecret",new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Unlike the ada login, every failure here is reported as CODE_NO_DATA, with no
                // special handling for 401.
                mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), e.getMessage(), null);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!StringUtils.isEmpty(response)) {
                    // This parse has no try around it, so a JsonSyntaxException is thrown out of
                    // onResponse instead of reaching the view.
                    LoginHttpResult<UserInfo> registerResult = new Gson().fromJson(response,
                            new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                    if ("0".equals(registerResult.getErrcode())) {
                        // loginType 1 records a phone login, in contrast to 2 for an ada login.
                        LoginActivity.loginType = 1;
                        mView.loginByPhoneData("200", "", registerResult.getResult());
                    } else {
                        mView.loginByPhoneData(registerResult.getErrcode(), registerResult.getErrmsg(), registerResult.getResult());
                    }
                } else {
                    mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                }
            }
        });

    }

    /**
     * Returns a fresh map on each call, so each login can add its own credential fields without
     * affecting other requests.
     */
    public Map<String, String> getCommonMap() {

        String uuid = SPUtils.getInstance().getString("tag_uuid");
        String channelId = AppModule.getInstance().app_channel_id;
        Map<String, String> maps = new HashMap<>();
        maps.put("channelId", channelId);
        maps.put("uuid", uuid);
        return maps;
    }

    /**
     * Builds the device description that is serialized into the appsecret header. It is rebuilt
     * for every request from the stored channel and the current DeviceUtils values.
     */
    public Map<String, String> getHeadMap() {

        Map<String, String> maps = new HashMap<>();
        maps.put("Action","app_android_test_id");
        maps.put("Channel",SPUtils.getInstance().getString("app_channel_id"));
        maps.put("ChannelType",DeviceUtils.getModel());
        maps.put("SessionID",DeviceUtils.getSDKVersionName());
        maps.put("DevID",DeviceUtils.getAndroidID());
        maps.put("OS","android");
        maps.put("IP",DeviceUtils.getManufacturer());
        maps.put("MAC",DeviceUtils.getMacAddress());
        return maps;
    }

    public AccessTokenInfo getCacheAccessTokenInfo(){

        String accessToken = SPUtils.getInstance().getString("access_token");
        String expireTime = SPUtils.getInstance().getString("expire_time");
        String refreshToken = SPUtils.getInstance().getString("refresh_token");

       // All three stored values must be non-empty, otherwise null is returned, so callers must
       // handle a missing or partial cache.
       if(ObjectUtils.isNotEmpty(accessToken) && ObjectUtils.isNotEmpty(expireTime) && ObjectUtils.isNotEmpty(refreshToken)){
           return new AccessTokenInfo(accessToken, expireTime, refreshToken);
       }
       return null;
    }

    public List<DbUserInfo> getDbDataList(){

        // insertOrUpdateDbData stamps createTime on every save, so this ordering puts the most
        // recently used account first.
        return db.findAll(DbUserInfo.class,"createTime desc");
    }

    public void insertOrUpdateDbData(String name,String password){
        // Quotes are doubled so the name stays inside the SQL literal
        String keyword = "userName='"+(name == null ? null : name.replace("'", "''"))+"'";
        // Only the first matching row is used if several share the name.
        List<DbUserInfo> lists = db.findAllByWhere(DbUserInfo.class,keyword);
        DbUserInfo dbUserInfo;
        if(lists == null || lists.size() == 0){
            dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(name);
            dbUserInfo.setPassword(AESHelper.Encrypt(password));
            // Eleven digits starting with 1 and then 3 to 9 count as a phone number (type 0). For
            // example, "13812345678" gives 0, while "alice" or "12345678901" gives 1.
            if(RegexUtils.isMatch("^1[3456789]\\d{9}$", name)){
                dbUserInfo.setLoginType(0);
            }else{
                dbUserInfo.setLoginType(1);
            }
            dbUserInfo.setCreateTime(new Date());
            db.save(dbUserInfo);
        }else{
            // An existing row keeps its loginType, and only the password and timestamp change.
            dbUserInfo = lists.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(password));
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }

    /**
     * This is a stable partition: names starting with the prefix come first in their original
     * order, followed by the rest in their original order. For example, ["ab","cd","abc"] with
     * "ab" gives ["ab","abc","cd"]. An empty prefix matches every entry, so the order is
     * unchanged.
     */
    public List<DbUserInfo> shortList(List<DbUserInfo> dbLists,String name){
        List<DbUserInfo> list = new ArrayList<>();
        List<DbUserInfo> others = new ArrayList<>();
        for(DbUserInfo info:dbLists){
            if(info.getUserName().startsWith(name)){
                list.add(info);
            }else{
                others.add(info);
            }
        }
        list.addAll(others);
        return list;
    }
}
