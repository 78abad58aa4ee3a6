/*
 * Sends the login page's requests as JSON POSTs through OkHttpUtils: ADA plus password, phone plus
 * password, and fetching an RSA public key. It also keeps a local table of remembered account
 * names in a FinalDb database. Each request attaches headers built from the access_token stored in
 * SPUtils and reports to one ILoginAdaView method. A server code of "0" is passed on as "200",
 * other codes pass the server's code and message, and a transport error or empty body passes
 * CODE_NO_DATA. Successful logins also set the static LoginByNormalFragment.loginType, 2 for ADA
 * and 1 for phone. The database helpers store names AES-encrypted, list them newest first, and
 * reorder them so names starting with typed text come first.
 */
package com.welnodor.logincenter.module.login.presenter;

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
import com.welnodor.logincenter.model.RSAPublickeyInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.view.ILoginAdaView;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonParam;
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

public class LoginByAdaPresenter {

    private static String TAG = LoginByAdaPresenter.class.getSimpleName();
    private ILoginAdaView mView; //实例化UI接口对象
    private FinalDb db = null;

    public LoginByAdaPresenter(ILoginAdaView mView) {
        this.mView = mView;
        // Opened once per presenter and shared by the three account-list helpers at the end of the
        // class.
        db = SQLUtil.createDB();
    }

    /**
     * Only a 14-character value starting with 360 is changed: the prefix is dropped and then
     * leading zeros are removed. So "36000001234567" becomes "00001234567" and then "1234567"; any
     * other value is sent as typed.
     */
    private String handlerAda(String ada){

        //去掉前的"360"，取消前面的前导"0"
        if(ada.length() == 14 && ada.startsWith("360")){
            ada = ada.replaceFirst("360","");

            // The loop runs at most as many times as the 11 remaining characters, so an all-zero
            // remainder ends as an empty string.
            int index = 0;
            int length = ada.length();
            while (index < length){
                if(ada.startsWith("0")){
                    ada = ada.replaceFirst("0","");
                }else{
                    break;
                }
                index++;
            }
        }

        return ada;
    }
    /*
       * 发起ADA+密码登录
       * */
    public void doLoginByAda(String ada, String password) {

        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> map = CommonParam.getCommonMap();

        //handler ada
        map.put("ada", handlerAda(ada));

        map.put("password", password);
        // The password is put in the body as given, together with the encodes flag "Y".
        map.put("encodes", "Y");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_ADA_PWD;

        OkHttpUtils
                .postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Default error code. An IOException whose message contains 401 is
                        // reported as "401" instead, so the view receives that case apart from
                        // other network errors.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.loginData(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<LoginInfo> loginHttpResult;
                            // A body that does not parse as this type is reported as CODE_NO_DATA
                            // with the parser's message.
                            try {
                                loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<LoginInfo>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), e.getMessage(), null);
                                return;
                            }

                            if ("0".equals(loginHttpResult.getCode())) {
                                // ADA is recorded as the login type before the view is told of
                                // success.
                                LoginByNormalFragment.loginType = 2;
                                mView.loginData("200", "", loginHttpResult.getData());
                            } else {
                                // Failure still passes the parsed data, which may be null.
                                mView.loginData(loginHttpResult.getCode(), loginHttpResult.getMessage(), loginHttpResult.getData());
                            }

                        } else {
                            mView.loginData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 手机号+密码登录
     *
     * @param phone    手机号
     * @param password 密码
     */
    public void doLoginByPhone(String phone, String password) {

        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> map = CommonParam.getCommonMap();

        map.put("phoneNumber", phone);

        map.put("password", password);
        map.put("encodes", "Y");

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_PWD;
        OkHttpUtils
                .postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every transport error is reported as CODE_NO_DATA here, without the 401
                        // check used by the ADA login.
                        mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<UserInfo> loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<UserInfo>>() {
                            }.getType());

                            if ("0".equals(loginHttpResult.getCode())) {
                                // Phone login is recorded as login type 1 before the view is told
                                // of success.
                                LoginByNormalFragment.loginType = 1;
                                mView.loginByPhoneData("200", "", loginHttpResult.getData());
                            } else {
                                mView.loginByPhoneData(loginHttpResult.getCode(), loginHttpResult.getMessage(), loginHttpResult.getData());
                            }

                        } else {
                            mView.loginByPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 获取公钥
     */
    public void getRSAPublicKey() {

        String access_token = SPUtils.getInstance().getString("access_token");

        // This body holds only the app id, not the common parameters that the login calls send.
        Map<String, String> map = new HashMap<>();
        map.put("appID", AppModule.getInstance().app_id);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_RAS_PUBLICKEY;
        OkHttpUtils
                .postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String msg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.getPswPublicKeyBack(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<RSAPublickeyInfo> loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<RSAPublickeyInfo>>() {
                            }.getType());

                            if ("0".equals(loginHttpResult.getCode())) {
                                // Only the public key string is passed on from the response data;
                                // failures pass null.
                                mView.getPswPublicKeyBack("200", "", loginHttpResult.getData().getPublicKey());
                            } else {
                                mView.getPswPublicKeyBack(loginHttpResult.getCode(), loginHttpResult.getMessage(), null);
                            }
                        } else {
                            mView.getPswPublicKeyBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * Returns cached token info only when access_token, expire_time and refresh_token are all
     * non-empty in SPUtils. If any of them is missing, it returns null.
     */
    public AccessTokenInfo getCacheAccessTokenInfo(){

        String accessToken = SPUtils.getInstance().getString("access_token");
        String expireTime = SPUtils.getInstance().getString("expire_time");
        String refreshToken = SPUtils.getInstance().getString("refresh_token");

        if (!ObjectUtils.isEmpty(accessToken) && !ObjectUtils.isEmpty(expireTime) && !ObjectUtils.isEmpty(refreshToken)) {
            return  new AccessTokenInfo(accessToken, expireTime, refreshToken);
        }

        return null;
    }

    /*
     * 查询数据库中全部帐号，按创建时间倒序
     * */
    public List<DbUserInfo> getDbDataList() {
        // Sorted newest first by createTime, which insertOrUpdateDbData renews on each save.
        return db.findAll(DbUserInfo.class, "createTime desc");
    }

    /*
     * 若数据库存在匹配帐号，更新改帐号密码,若不存在插入到数据库中
     * */
    public void insertOrUpdateDbData(String userName, String pwd) {

        // The name is matched in its encrypted form, so a stored row is found only when
        // AESHelper.Encrypt gives the same text for the same name.
        String where = "userName='" + AESHelper.Encrypt(userName) + "'";
        List<DbUserInfo> dbUserInfoList = db.findAllByWhere(DbUserInfo.class, where);

        if (dbUserInfoList == null || dbUserInfoList.size() == 0) {
            DbUserInfo dbUserInfo = new DbUserInfo();
            dbUserInfo.setUsereName(AESHelper.Encrypt(userName));

            // Eleven digits, starting with 1 and then 3 to 9: "13812345678" is saved as login type
            // 0, and anything else, such as an ADA, as type 1.
            String reg = "^1[3456789]\\d{9}$";
            boolean isPhoneNumber = RegexUtils.isMatch(reg, userName);//验证手机号有效性

            if (isPhoneNumber) {
                dbUserInfo.setLoginType(0);
            } else {
                dbUserInfo.setLoginType(1);
            }
            dbUserInfo.setCreateTime(new Date());
            // A new row gets name, type and time; the password is set only in the update branch
            // below.
            db.save(dbUserInfo);
        } else {
            // If several rows match, only the first is updated. Renewing createTime moves it to
            // the top of getDbDataList.
            DbUserInfo dbUserInfo = dbUserInfoList.get(0);
            dbUserInfo.setPassword(AESHelper.Encrypt(pwd));
            dbUserInfo.setCreateTime(new Date());
            db.update(dbUserInfo);
        }
    }

    /*
     * 返回排序后的数据库帐号集合，以userName开头的帐号排在前面
     * */
    public List<DbUserInfo> shortList(List<DbUserInfo> dbUserInfoList, String userName) {

        // Stable split: matches come first, and rows keep their input order within each group.
        // Each stored name is decrypted before comparing, so the typed text is checked against the
        // plain name. An empty userName matches every row, so the list comes back in its original
        // order.
        List<DbUserInfo> prefixMatches = new ArrayList<>();
        List<DbUserInfo> others = new ArrayList<>();

        for (DbUserInfo dbUserInfo : dbUserInfoList) {
            if(AESHelper.Decrypt(dbUserInfo.getUserName()).startsWith(userName)){
                prefixMatches.add(dbUserInfo);
            }else{
                others.add(dbUserInfo);
            }
        }

        List<DbUserInfo> dbUserInfos = new ArrayList<>();
        dbUserInfos.addAll(prefixMatches);
        dbUserInfos.addAll(others);
        return dbUserInfos;
    }
}
