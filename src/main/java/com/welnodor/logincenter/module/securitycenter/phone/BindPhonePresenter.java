/*
 * Runs the phone-binding flow for a view: checking whether mobiles are already bound, requesting
 * and verifying SMS codes, binding a number, filing a complaint about a binding, and reading
 * cached token data. Every request method reads the access token from shared preferences at call
 * time. Each one merges its own fields into the common parameter map, posts the map as JSON
 * asynchronously, and answers through one matching IBindPhoneView callback. Results are normalised
 * the same way in all of them: server errcode "0" becomes "200" with an empty message, other
 * errcodes pass through, an empty body becomes CODE_NO_DATA, and a transport error becomes
 * CODE_NO_DATA or 401.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SQLUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class BindPhonePresenter {
    /**
     * Log tag for the raw response bodies written in every onResponse.
     */
    private static String TAG = BindPhonePresenter.class.getSimpleName();

    /**
     * Receives every network result. Callbacks call it without a null check, so the view must
     * still be set when responses arrive.
     */
    private IBindPhoneView mView;
    private FinalDb db = null;

    public BindPhonePresenter(IBindPhoneView view) {
        mView = view;
        // The database handle is opened once per presenter at construction.
        db = SQLUtil.createDB();
    }

    //校验手机号码是否绑定
    public void checkPhoneBind(String ada, String masterMobile, String spouseMobile) {
        // Read on each call rather than cached in a field, so a token stored in preferences
        // between calls is picked up by the next request.
        String token = SPUtils.getInstance().getString("access_token");
        // Only this request also sends the jws value; it uses the two-argument header overload,
        // while the other requests pass the token alone.
        String jws = AppModule.getInstance().jws;

        // Common parameters go in first, so any specific key below that shares a name overwrites
        // the common value.
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        params.put("masterMobile", masterMobile);
        params.put("spouseMobile", spouseMobile);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_CHECK_BIND;
        // Asynchronous: the method returns at once, and the result reaches the view only through
        // checkBind in one of the two callbacks below.
        OkHttpUtils.postString().url(url)
                .headers(CommonParam.getHeadMap(token, jws))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Default code for any failure that is not recognised as an authorization
                        // error, including non-IO exceptions.
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException ioe = (IOException) e;
                            String errMsg = ioe.getMessage();
                            LogUtils.w("IOException", errMsg);
                            // A 401 is detected only by the text of the exception message; for
                            // example, a message containing "401" turns the code into "401" so the
                            // view can treat the token as rejected. A null message keeps the
                            // default code.
                            if (errMsg != null && errMsg.contains("401")) {
                                errorCode = "" + HttpURLConnection.HTTP_UNAUTHORIZED;
                            }
                        }
                        // The message passed on is the raw exception message and may be null; no
                        // payload exists on a transport error.
                        mView.checkBind(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        // An empty body is reported as CODE_NO_DATA with its description instead
                        // of being parsed.
                        if (!StringUtils.isEmpty(response)) {
                            // The TypeToken keeps the generic argument, so the result field
                            // deserializes as BindPhoneInfo rather than a generic map.
                            LoginHttpResult<BindPhoneInfo> result = new Gson().fromJson(response,
                                    new TypeToken<LoginHttpResult<BindPhoneInfo>>() {
                                    }.getType());
                            String errCode = result.getErrcode();
                            // Constant-first equals stays false if errcode is null, which sends
                            // that case to the else branch.
                            if ("0".equals(errCode)) {
                                mView.checkBind("200", "", result.getResult());
                            } else {
                                // On a business error the parsed result is still passed on, so the
                                // view may receive partial data alongside the server's errcode and
                                // errmsg.
                                mView.checkBind(result.getErrcode(), result.getErrmsg(), result.getResult());
                            }
                        } else {
                            mView.checkBind(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),
                                    MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    //获取短信验证码
    public void getSmsCode(String phoneNum) {
        // No jws here: only the token header is sent for the SMS request.
        String token = SPUtils.getInstance().getString("access_token");

        Map<String, String> params = CommonParam.getCommonMap();
        params.put("phoneNumber", phoneNum);

        // The SMS code is requested from the SMS-login endpoint, with only the phone number added
        // to the common parameters.
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PHONE_SMS_LOGIN;
        OkHttpUtils.postString().url(url)
                .headers(CommonParam.getHeadMap(token))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException ioe = (IOException) e;
                            String errMsg = ioe.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errorCode = "" + HttpURLConnection.HTTP_UNAUTHORIZED;
                            }
                        }
                        // Same error mapping as checkPhoneBind, delivered through getAuthCode with
                        // no payload.
                        mView.getAuthCode(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<SmsInfo> result = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());
                            String errCode = result.getErrcode();
                            if ("0".equals(errCode)) {
                                // On success the SmsInfo payload is handed to the view; on a
                                // server error below the payload is dropped and null is sent.
                                mView.getAuthCode("200", "", result.getResult());
                            } else {
                                mView.getAuthCode(result.getErrcode(), result.getErrmsg(), null);
                            }
                        } else {
                            mView.getAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),
                                    MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    //校验短信验证码
    public void checkSmsCode(String smsCode, String phoneNum) {
        String token = SPUtils.getInstance().getString("access_token");

        Map<String, String> params = CommonParam.getCommonMap();
        params.put("smsCode", smsCode);
        // Both the code and the number are sent so the server can match the code to the number it
        // was issued for.
        params.put("phoneNumber", phoneNum);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_CHECK_SMS_CODE;
        OkHttpUtils.postString().url(url)
                .headers(CommonParam.getHeadMap(token))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException ioe = (IOException) e;
                            String errMsg = ioe.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errorCode = "" + HttpURLConnection.HTTP_UNAUTHORIZED;
                            }
                        }
                        // checkAuthCode takes only a code and a message; verification returns no
                        // payload to the view.
                        mView.checkAuthCode(errorCode, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            // Parsed as SmsInfo, but only errcode and errmsg are used; the result
                            // body is ignored.
                            LoginHttpResult<SmsInfo> result = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>() {
                            }.getType());
                            String errCode = result.getErrcode();
                            if ("0".equals(errCode)) {
                                // Success is reported as "200" with an empty message, as in the
                                // other requests.
                                mView.checkAuthCode("200", "");
                            } else {
                                mView.checkAuthCode(result.getErrcode(), result.getErrmsg());
                            }
                        } else {
                            mView.checkAuthCode(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),
                                    MyErrcodeEnum.CODE_NO_DATA.getDesc());
                        }
                    }
                });
    }

    //绑定手机 主号传masterMobile，配偶传spouseMobile
    public void bindPhone(String ada, String masterMobile, String spouseMobile, String isReplace) {
        String token = SPUtils.getInstance().getString("access_token");

        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        // Only one of the two numbers is sent. A non-empty masterMobile wins, and spouseMobile is
        // then left out entirely. For example, masterMobile "" with spouseMobile "x" sends only
        // spouseMobile. A null masterMobile also counts as empty.
        if (!StringUtils.isEmpty(masterMobile)) {
            params.put("masterMobile", masterMobile);
        } else {
            params.put("spouseMobile", spouseMobile);
        }
        // isReplace is forwarded as given, with no check on its value.
        params.put("isReplace", isReplace);

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_BIND_PHONE;
        OkHttpUtils.postString().url(url)
                .headers(CommonParam.getHeadMap(token))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException ioe = (IOException) e;
                            String errMsg = ioe.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errorCode = "" + HttpURLConnection.HTTP_UNAUTHORIZED;
                            }
                        }
                        // Transport errors use the same 401 detection and default code as the
                        // other requests.
                        mView.bindPhoneData(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<BindPhoneInfo> result = new Gson().fromJson(response, new TypeToken<LoginHttpResult<BindPhoneInfo>>() {
                            }.getType());
                            String errCode = result.getErrcode();
                            if ("0".equals(errCode)) {
                                mView.bindPhoneData("200", "", result.getResult());
                            } else {
                                // As in checkPhoneBind, a failed bind still hands over any parsed
                                // BindPhoneInfo.
                                mView.bindPhoneData(result.getErrcode(), result.getErrmsg(), result.getResult());
                            }
                        } else {
                            mView.bindPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),
                                    MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    //投诉绑定手机
    public void complainPhone(String ada, String masterMobile, String spouseMobile, String masterIdcard, String spouseIdcard, String scene) {
        String token = SPUtils.getInstance().getString("access_token");
        // All six fields are added as received, with no emptiness check, unlike bindPhone, which
        // sends only one of the two numbers.
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        params.put("masterMobile", masterMobile);
        params.put("spouseMobile", spouseMobile);
        params.put("masterIdcard", masterIdcard);
        params.put("spouseIdcard", spouseIdcard);
        params.put("scene", scene);
        // The reply is parsed as BindPhoneInfo, the same model used for the check and bind
        // responses.
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_COMPLAIN_BIND;
        OkHttpUtils.postString().url(url)
                .headers(CommonParam.getHeadMap(token))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            IOException ioe = (IOException) e;
                            String errMsg = ioe.getMessage();
                            LogUtils.w("IOException", errMsg);
                            if (errMsg != null && errMsg.contains("401")) {
                                errorCode = "" + HttpURLConnection.HTTP_UNAUTHORIZED;
                            }
                        }
                        // A transport error reports no payload; the message may be null.
                        mView.complainPhoneData(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<BindPhoneInfo> result = new Gson().fromJson(response, new TypeToken<LoginHttpResult<BindPhoneInfo>>() {
                            }.getType());
                            String errCode = result.getErrcode();
                            if ("0".equals(errCode)) {
                                mView.complainPhoneData("200", "", result.getResult());
                            } else {
                                // A failed complaint still passes any parsed result to the view.
                                mView.complainPhoneData(result.getErrcode(), result.getErrmsg(), result.getResult());
                            }
                        } else {
                            mView.complainPhoneData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),
                                    MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 获取缓存中AccessToken相关信息
     */
    public AccessTokenInfo getCacheAccessTokenInfo() {
        // Makes no network call; this reads the three values from the same preferences the request
        // methods take the token from.
        String access_token = SPUtils.getInstance().getString("access_token");
        String expire_time = SPUtils.getInstance().getString("expire_time");
        String refresh_token = SPUtils.getInstance().getString("refresh_token");
        // All three values must be non-empty. If any one is missing, the method returns null, so
        // callers must handle a null result.
        if (ObjectUtils.isNotEmpty(access_token) && ObjectUtils.isNotEmpty(expire_time) && ObjectUtils.isNotEmpty(refresh_token)) {
            // Constructor arguments are in the order access token, expiry, refresh token.
            return new AccessTokenInfo(access_token, expire_time, refresh_token);
        }
        return null;
    }

}
