/*
 * Sends password-change and security-question requests for the security center and reports each
 * outcome back through the PwsManageView given to the constructor. changePassWord goes through
 * HttpService and succeeds only when the result's errmsg is "success". changePsw posts JSON and
 * changeQuestion sends a JSON PUT, both with headers built from the access_token stored in
 * SPUtils. Those two reduce every result to a code/message pair: server errcode "0" becomes "200"
 * with an empty message, an empty body becomes the CODE_NO_DATA pair, and a transport failure
 * whose message contains "401" becomes "401". Callbacks call the view directly, so the view is
 * held until each request returns.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.net.NetWorkLisenter;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 密码管理 Presenter
 */
public class PwsManagePresenter {

    private static String TAG = "PwsManagePresenter";
    /**
     * View that receives every callback; it is set once by the constructor and never replaced.
     */
    private PwsManageView mView;

    public PwsManagePresenter(PwsManageView mView) {
        this.mView = mView;
    }

    /**
     * 修改密码
     */
    public void changePassWord(String ada, String oldPwd, String newPwd) {
        // Parameters for HttpService.PwdModify; newPwd is sent as both the new and the
        // confirmation value, so callers cannot pass a differing confirmation through this method.
        Map<String, Object> params = new HashMap<>();
        params.put("ada", ada);
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("confirmNewPassword", newPwd);
        params.put("channelId", AppModule.getInstance().app_channel_id);
        HttpService.PwdModify(params, new NetWorkLisenter<LoginHttpResult>() {
            @Override
            public void onSucess(LoginHttpResult result) {
                // A null result is routed through this listener's own onError, so the view gets
                // the CODE_NO_DATA value and description via changePassWordFail.
                if (result == null) {
                    onError(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc());
                } else if ("success".equals(result.getErrmsg())) {
                    // Success is keyed on the message text "success", not on a code; any other
                    // message is passed to onError along with the result's own code.
                    mView.changePassWordSuccess();
                } else {
                    onError(result.getCode(), result.getErrmsg());
                }
            }

            @Override
            public void onError(String code, Object msg) {
                mView.changePassWordFail(code, msg);
            }
        });
    }

    /**
     * 修改密码
     */
    public void changePsw(String ada, String oldPwd, String
            newPwd, String pwdConfirm, String scene) {
        // Token read through SPUtils; if none is stored, SPUtils returns its default value and the
        // header map is built from that.
        String access_token = SPUtils.getInstance().getString("access_token");
        // Starts from the shared common parameter map; unlike changePassWord, the confirmation is
        // passed separately and a scene value is included.
        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("confirmNewPassword", pwdConfirm);
        params.put("scene", scene);

        String urlString = CommonStringUtil.BASE_URL + LoginAcclApi.URL_PWDMODIFY;
        OkHttpUtils.postString()//发送字符串
                .url(urlString)
                //头部参数
                .headers(CommonParam.getHeadMap(access_token))
                //参数内容
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Defaults to the CODE_NO_DATA value; only an IOException whose message
                        // contains "401" anywhere, e.g. "Request failed 401", is reported as
                        // "401". In both cases the exception's own message is passed as errmsg.
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            LogUtils.w("IOException", err);
                            if (err != null && err.contains("401")) {
                                errorCode = "401";
                            }
                        }
                        mView.changePwsData(errorCode, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        // An empty body is reported as the CODE_NO_DATA pair; a non-empty body is
                        // parsed as LoginHttpResult and its errcode decides the outcome.
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            LoginHttpResult httpResult = gson.fromJson(response, new TypeToken<LoginHttpResult>() {
                            }.getType());
                            // Errcode "0" is translated to the code "200" with an empty message,
                            // which is the success code the view checks; any other errcode is
                            // passed on with the server's errmsg.
                            if ("0".equals(httpResult.getErrcode())) {
                                mView.changePwsData("200", "");
                            } else {
                                mView.changePwsData(httpResult.getErrcode(), httpResult.getErrmsg());
                            }
                        } else {
                            mView.changePwsData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc());
                        }
                    }
                });
    }

    /**
     * 密保问题
     */
    public void changeQuestion(String ada, String id, String question, String answer) {
        // Uses the same token and common parameters as changePsw, but sends a PUT with a JSON body
        // and reports to changeSecurityQuesData.
        String access_token = SPUtils.getInstance().getString("access_token");

        Map<String, String> params = CommonParam.getCommonMap();
        params.put("ada", ada);
        // The id argument is sent under the key qid.
        params.put("qid", id);
        params.put("question", question);
        params.put("answer", answer);
        String urlString = CommonStringUtil.BASE_URL + LoginAcclApi.URL_SECURITY_QUES;
        OkHttpUtils.put()//发送 PUT 请求
                .url(urlString)
                .headers(CommonParam.getHeadMap(access_token))
                .requestBody(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errorCode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            LogUtils.w("IOException", err);
                            if (err != null && err.contains("401")) {
                                errorCode = "401";
                            }
                        }
                        mView.changeSecurityQuesData(errorCode, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            // Parsed with BindPhoneInfo as the data type, though only errcode and
                            // errmsg are read.
                            LoginHttpResult<BindPhoneInfo> httpResult = gson.fromJson(response, new TypeToken<LoginHttpResult<BindPhoneInfo>>() {
                            }.getType());
                            if ("0".equals(httpResult.getErrcode())) {
                                mView.changeSecurityQuesData("200", "");
                            } else {
                                mView.changeSecurityQuesData(httpResult.getErrcode(), httpResult.getErrmsg());
                            }
                        } else {
                            mView.changeSecurityQuesData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc());
                        }
                    }
                });
    }
}
