/*
 * Sends ada and phone-with-password login requests to the HK login API and stores remembered
 * accounts in a local database. Each request builds its JSON body from getCommonMap plus its own
 * fields. It sends the cached access token as Authorization and getHeadMap as the appsecret
 * header, then reports to the ILoginAdaViewHK given to the constructor. On success the login type
 * goes both to LoginActivityHK.loginType and to preferences, and the returned ada is stored in
 * AppModule. The database helpers keep one row per encrypted user name, and shortList reorders
 * those rows for prefix matching.
 */
package com.welnodor.logincenter.module.hklogin;

import com.blankj.utilcode.util.DeviceUtils;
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
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.net.LoginApiHK;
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

public class LoginByAdaPresenterHK {
    private static String TAG = "LoginByAdaPresenterHK";
    private ILoginAdaViewHK mView;
    private FinalDb db=null;

    public LoginByAdaPresenterHK(ILoginAdaViewHK mView) {
        this.mView = mView;
        // One database handle per presenter, shared by the list, insert/update and query methods
        // below.
        db=SQLUtil.createDB();
    }

    /**
     * 请求登录
     *
     * @param ada
     * @param password
     */
    public void doLoginByAda(String ada, String password) {
        // The token cached under access_token is sent unchanged; no refresh is attempted here.
        String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> mapData = getCommonMap();
        mapData.put("ada", ada);
        mapData.put("password", password);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_ADA_PWD;
        OkHttpUtils.postString().url(url)

                .addHeader("Authorization",token)
                .addHeader("appsecret", new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(mapData))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures default to CODE_NO_DATA. Only an IOException whose message
                        // contains 401 is reported as code "401", which lets the view tell an
                        // authorization failure from other errors. The raw exception message is
                        // passed as errMsg.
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
                        if (!StringUtils.isEmpty(response)) {
                            LogUtils.w(TAG, response);
                            LoginHttpResult<LoginInfo> loginUserInfoHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());
                            // The short-password flag is checked before errcode. A result flagged
                            // this way is reported as FAIL with the result attached even when
                            // errcode is 0, and the ada and login type below are left unchanged.
                            if (loginUserInfoHttpResult.getResult().isPwdLess6Bits()) {
                                mView.loginData(MyErrcodeEnum.FAIL.getVal().toString(), MyErrcodeEnum.FAIL.getDesc(), loginUserInfoHttpResult.getResult());
                                return;
                            }
                            // The ada is stored in AppModule before errcode is checked, so a
                            // response with a non-zero errcode overwrites it as well.
                            AppModule.getInstance().ada = loginUserInfoHttpResult.getResult().getAda();
                            // Server success is errcode "0", which the view receives as "200" with
                            // an empty message; any other errcode and errmsg are forwarded with a
                            // null result.
                            if ("0".equals(loginUserInfoHttpResult.getErrcode())) {
                                // 2 marks an ada login. It is kept in the static field for this
                                // process and in preferences under locale_login_type so it
                                // persists.
                                LoginActivityHK.loginType = 2;
                                SPUtils.getInstance().put("locale_login_type", 2);
                                mView.loginData("200", "", loginUserInfoHttpResult.getResult());
                            } else {
                                mView.loginData(loginUserInfoHttpResult.getErrcode(), loginUserInfoHttpResult.getErrmsg(), null);
                            }

                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }


    /**
     * 请求登录
     *
     * @param phoneNumber
     * @param password
     * @param code
     */
    public void doLoginByPhone(String phoneNumber, String password,String code) {
        String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> mapData = getCommonMap();
        mapData.put("mobilePhone", phoneNumber);
        mapData.put("password", password);
        mapData.put("countryCode", code);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_PHONE_PWD;
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .addHeader("appsecret", new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(mapData))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Here every failure is reported as CODE_NO_DATA, with no special 401
                        // code.
                        mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), e.getMessage(), null, null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            LogUtils.w(TAG, response);
                            // The same JSON is parsed twice, once with a UserInfo result and once
                            // with a LoginInfo result, and the view gets both. The UserInfo parse
                            // supplies errcode and errmsg; the LoginInfo parse supplies the
                            // short-password flag and the ada.
                            LoginHttpResult<UserInfo> httpResultUserInfo = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());
                            LoginHttpResult<LoginInfo> httpResultLoginInfo = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                            }.getType());
                            if (httpResultLoginInfo.getResult().isPwdLess6Bits()) {
                                mView.loginByPhoneData(MyErrcodeEnum.FAIL.getVal().toString(), MyErrcodeEnum.FAIL.getDesc(), httpResultUserInfo.getResult(), httpResultLoginInfo.getResult());
                                return;
                            }
                            AppModule.getInstance().ada = httpResultLoginInfo.getResult().getAda();
                            if ("0".equals(httpResultUserInfo.getErrcode())) {
                                // 1 marks a phone-with-password login, stored the same way as the
                                // ada login type.
                                LoginActivityHK.loginType = 1;
                                SPUtils.getInstance().put("locale_login_type", 1);
                                mView.loginByPhoneData("200", "", httpResultUserInfo.getResult(), httpResultLoginInfo.getResult());
                            } else {
                                mView.loginByPhoneData(httpResultUserInfo.getErrcode(), httpResultUserInfo.getErrmsg(), null, null);
                            }

                        } else {
                            mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null, null);
                        }
                    }
                });
    }


    /**
     * 保存提醒时间
     *
     * @param ada
     */
    public void saveRemindTime(String ada) {
        // Both callbacks are empty, so neither a failure nor the response ever reaches the view.
        String token = SPUtils.getInstance().getString("access_token");
        Map<String, String> mapData = getCommonMap();
        mapData.put("ada", ada);
        String url = CommonStringUtil.BASE_URL + LoginApiHK.URL_SAVE_REMIND_TIME;
        OkHttpUtils.postString().url(url)
                .addHeader("Authorization",token)
                .addHeader("appsecret", new Gson().toJson(getHeadMap()))
                .content(new Gson().toJson(mapData))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }


    /**
     * 获取公共参数
     *
     * @return
     */
    public Map<String, String> getCommonMap() {
        // Body fields shared by every request: the channel id from AppModule and the uuid cached
        // under tag_uuid. A new map is returned on each call, so callers can add their own fields
        // without affecting other requests.
        String uuidString = SPUtils.getInstance().getString("tag_uuid");
        String channelId = AppModule.getInstance().app_channel_id;
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("uuid", uuidString);
        return map;
    }

    /**
     * 获取header map
     *
     * @return
     */
    public Map<String, String> getHeadMap() {
        // Fills fixed keys with values read fresh from DeviceUtils on each call; callers serialize
        // the map to JSON and send it as the appsecret header.
        Map<String, String> map = new HashMap<>();
        map.put("Action", "app_android_test_id");
        map.put("Channel", AppModule.getInstance().app_channel_id);
        map.put("ChannelType", DeviceUtils.getModel());
        map.put("SessionID", DeviceUtils.getSDKVersionName());
        map.put("DevID", DeviceUtils.getAndroidID());
        map.put("OS", "android");
        map.put("IP", DeviceUtils.getManufacturer());
        map.put("MAC", DeviceUtils.getMacAddress());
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
        // A token object is returned only when all three stored values are non-empty; if any one
        // is missing the caller gets null rather than a partial object.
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
        // Sorted by createTime descending, so the account most recently written by
        // insertOrUpdateDbData comes first.
        return db.findAll(DbUserInfo.class,"createTime desc");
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
        // Rows are matched on the encrypted user name, so num must encrypt to the same text each
        // time for an existing row to be found.
        List<DbUserInfo> infoList = db.findAllByWhere(DbUserInfo.class, where);
        if (infoList != null && infoList.size() != 0) {
            // Only the first match is updated. It keeps its name and login type; the encrypted
            // password, area-code index and timestamp are replaced, and the new timestamp moves it
            // to the front of getDbDataList.
            DbUserInfo info = infoList.get(0);
            info.setPassword(AESHelper.Encrypt(pwd));
            info.setAreaCodeIndex(areaCodeIndex);
            info.setCreateTime(new Date());
            db.update(info);
        } else {
            DbUserInfo info = new DbUserInfo();
            info.setUsereName(AESHelper.Encrypt(num));
            info.setPassword(AESHelper.Encrypt(pwd));
            // New rows saved by this presenter get login type 0.
            info.setLoginType(0);
            info.setAreaCodeIndex(areaCodeIndex);
            info.setCreateTime(new Date());
            db.save(info);
        }

    }


    /**
     * 筛选前几位值相同的在前面，其他保持原有顺序
     * @return
     */
    public List<DbUserInfo> shortList(List<DbUserInfo> dataList,String value){
        // Stable partition: entries whose decrypted name starts with value come first, the rest
        // follow, and each group keeps its original order. For names 138, 2138, 139 and value "13"
        // the result is 138, 139, 2138. An empty value matches every name and leaves the order
        // unchanged.
        List<DbUserInfo> matchedList=new ArrayList<>();
        List<DbUserInfo> otherList=new ArrayList<>();
        for (DbUserInfo dbUserInfo:dataList){
            if(AESHelper.Decrypt(dbUserInfo.getUserName()).startsWith(value)){
                matchedList.add(dbUserInfo);
            }else{
                otherList.add(dbUserInfo);
            }
        }
        matchedList.addAll(otherList);
        return matchedList;
    }




}
