/*
 * Posts ID card checks as JSON with the stored access_token in the headers and reports each
 * outcome to an IValidateIdCardView as a code, a message and optional IdCardInfo. The
 * three-argument validateIdCard sends the card value, an index and the app channel id, reads the
 * code/message fields and passes the parsed IdCardInfo on success. The two-argument version sends
 * the card and a fixed regionCode to a different endpoint, reads the errcode/errmsg fields and
 * never passes data. Both map success "0" to "200", an empty body to the CODE_NO_DATA pair, and a
 * transport failure whose message contains "401" to "401".
 */
package com.welnodor.logincenter.module.securitycenter.password;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.IdCardInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.MediaType;

public class ValidateIdCardPresenter {

    private static String TAG = "BindPhonePresenter";
    /**
     * Set once in the constructor; every callback of both requests goes to this view.
     */
    private IValidateIdCardView mView;

    public ValidateIdCardPresenter(IValidateIdCardView view) {
        this.mView = view;
    }

    /**
     * authType is sent as the index field; ValidateVerifyActivity calls this with its PIN entry
     * text and authType 4.
     */
    public void validateIdCard(String ada, String idcardNum, int authType) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, Object> params = new WeakHashMap<>();
        params.put("ada", ada);
        params.put("idCard", idcardNum);
        params.put("index", authType);
        params.put("channelId", AppModule.getInstance().app_channel_id);
        String urlString = CommonStringUtil.BASE_URL + LoginAcclApi.URL_V6_VALIDATA_IDCARD;
        OkHttpUtils.postString()//发送字符串
                .url(urlString)
                .headers(CommonParam.getHeadMap(accessToken))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any failure other than an IOException with "401" in its message is
                        // reported with the CODE_NO_DATA value; IdCardInfo is always null on
                        // failure.
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            com.welnodor.logincenter.utils.LogUtils.w("IOException", err);
                            if (err != null && err.contains("401")) {
                                errorCode = "401";
                            }
                        }
                        mView.validateIdCard(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.welnodor.logincenter.utils.LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            LoginHttpResult<IdCardInfo> httpResult = gson.fromJson(response, new TypeToken<LoginHttpResult<IdCardInfo>>() {
                            }.getType());
                            // Success is read from getCode here, not getErrcode as in the
                            // two-argument version, and only this path hands the parsed IdCardInfo
                            // to the view.
                            if ("0".equals(httpResult.getCode())) {
                                mView.validateIdCard("200", "", httpResult.getData());
                            } else {
                                // A failure keeps the server code, uses getMessage as the text and
                                // passes null data.
                                mView.validateIdCard(httpResult.getCode(), httpResult.getMessage(), null);
                            }
                        } else {
                            mView.validateIdCard(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }

    public void validateIdCard(String ada, String authId) {
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String, Object> params = new WeakHashMap<>();
        params.put("ada", ada);
        params.put("idCard", authId);
        // regionCode is fixed at 360 for every call.
        params.put("regionCode", 360);
        String urlString = CommonStringUtil.BASE_URL + LoginAcclApi.URL_VALIDATA_IDCARD;
        OkHttpUtils.postString()//发送字符串
                .url(urlString)
                .headers(CommonParam.getHeadMap(accessToken))
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same error mapping as the three-argument version.
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            com.welnodor.logincenter.utils.LogUtils.w("IOException", err);
                            if (err != null && err.contains("401")) {
                                errorCode = "401";
                            }
                        }
                        mView.validateIdCard(errorCode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.welnodor.logincenter.utils.LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            LoginHttpResult<BindPhoneInfo> httpResult = gson.fromJson(response, new TypeToken<LoginHttpResult<BindPhoneInfo>>() {
                            }.getType());
                            // Only errcode is checked; a match yields "200" with null data, so
                            // views served by this path cannot rely on IdCardInfo.
                            if ("0".equals(httpResult.getErrcode())) {
                                mView.validateIdCard("200", "", null);
                            } else {
                                mView.validateIdCard(httpResult.getErrcode(), httpResult.getErrmsg(), null);
                            }
                        } else {
                            mView.validateIdCard(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });

    }


}
