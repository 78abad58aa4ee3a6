/*
 * Sends the two network requests behind phone verification and reports their results to a
 * VerifyPhoneView. Each request takes the common parameter map, adds the phone number (and, for
 * checking, the code), posts it as a JSON body with headers built from the stored access token,
 * and parses the reply as LoginHttpResult<SmsInfo>. A server errcode of "0" is reported as "200";
 * other errcodes pass through with the server message. Transport failures, empty bodies and, in
 * getSmsCode, unparsable bodies are reported with the no-data code or "401".
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * @Name: VerifyPhonePresenter
 * @Description: 验证手机号码
 */
public class VerifyPhonePresenter {

    /**
     * Log tag for the raw response bodies.
     */
    private static String TAG = "VerifyPhonePresenter";

    /**
     * Receives every result; set once in the constructor.
     */
    private VerifyPhoneView mView;

    public VerifyPhonePresenter(VerifyPhoneView view) {
        mView = view;
    }

    /**
     * @Description: 获取验证码
     * @Param: [phone]
     */
    public void getSmsCode(String phone) {

        // Read on each call, so a token saved after this presenter was created is still used.
        String access_token = SPUtils.getInstance().getString("access_token");
        // Shared base parameters; phoneNumber is added on top before the map is serialized as the
        // JSON body.
        Map<String, String> map = CommonParam.getCommonMap();
        map.put("phoneNumber", phone);
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_SMS_LOGIN;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Defaults to the no-data code; only an IOException whose message contains
                        // "401" is reported as "401", and the raw exception message goes along as
                        // msg.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException err = (IOException) e;
                            String msg = err.getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        // SmsInfo is null on every failure path, which sends the view to its error
                        // branch.
                        mView.getAuthCode(code, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> loginHttpResult;
                            try {
                                // A malformed body is caught and reported as no data, with the
                                // enum's description as the message.
                                loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                                return;
                            }
                            // Server success is "0" and is translated to "200", the value the view
                            // tests for; the result may still be null, which the view treats as
                            // failure.
                            if (("0").equals(loginHttpResult.getErrcode())) {
                                mView.getAuthCode("200", "", loginHttpResult.getResult());
                            } else {
                                // The server's own errcode and errmsg are passed through
                                // unchanged.
                                mView.getAuthCode(loginHttpResult.getErrcode(), loginHttpResult.getErrmsg(), null);
                            }
                        } else {
                            // An empty body counts as no data, with the enum's description as the
                            // message.
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    /**
     * @Description: 校验验证码
     * @Param: [smsCode, phoneNumber]
     */
    public void checkSmsCode(String smsCode, String phoneNumber) {
        // Same token and header handling as getSmsCode.
        String access_token = SPUtils.getInstance().getString("access_token");
        Map<String, String> map = CommonParam.getCommonMap();
        // Code and phone go into one JSON body on top of the common map.
        map.put("smsCode", smsCode);
        map.put("phoneNumber", phoneNumber);

        // Endpoint for checking the SMS code, built on the same base URL.
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_CHECK_SMS_CODE;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(access_token))
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same failure mapping as getSmsCode: no-data by default, "401" when an
                        // IOException message contains it.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException err = (IOException) e;
                            String msg = err.getMessage();
                            LogUtils.w("IOException", msg);
                            if (msg != null && msg.contains("401")) {
                                code = "401";
                            }
                        }
                        mView.checkAuthCode(code, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> loginHttpResult = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());
                            // Only errcode "0" counts as a correct code, reported as "200" with an
                            // empty message; the result body is not used here.
                            if (("0").equals(loginHttpResult.getErrcode())) {
                                mView.checkAuthCode("200", "");
                            } else {
                                mView.checkAuthCode(loginHttpResult.getErrcode(), loginHttpResult.getErrmsg());
                            }
                        } else {
                            // An empty body is reported as no data.
                            mView.checkAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc());
                        }
                    }
                });

    }
}
