/*
 * Runs three account-security requests for a view and reports each outcome back through
 * ISecurityCenterView callbacks. verifyIdCard goes through HttpService with a map body.
 * queryBindByAda and checkFoaPassword post JSON built from CommonParam's common map through
 * OkHttpUtils, with headers that carry the access_token stored in SPUtils. A server code of "0"
 * counts as success; in the two JSON requests it is reported to the view as "200" with an empty
 * message. Empty bodies, unparseable bindings and transport errors fall back to
 * MyErrcodeEnum.CODE_NO_DATA. The only state is the view reference, fixed at construction.
 */
package com.welnodor.logincenter.module.securitycenter;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.FoaPwsInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.VerifyIdCardResult;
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

public class SecurityCenterPresenter {

    /**
     * Log tag used when raw response bodies are written out.
     */
    private static String TAG=SecurityCenterPresenter.class.getSimpleName();
    /**
     * Set once by the constructor and dereferenced in every callback below, so it must be non-null
     * before any request is started.
     */
    private ISecurityCenterView mView;

    public SecurityCenterPresenter(ISecurityCenterView view){
        this.mView=view;
    }

    /**
     * Sends ada, idCard, a fixed index and the app channel id, then maps the result: code "0" goes
     * to verifySuccess, a null result goes to verifyFail with CODE_NO_DATA, and any other code
     * goes to verifyFail with the server's code and message.
     */
    public void verifyIdCard(String ada, String idcard){
        Map<String,Object> map=new HashMap<>();
        map.put("ada",ada);
        map.put("idCard",idcard);
        // The index is an Integer, not a String, which is why this map is typed
        // Map<String,Object>.
        map.put("index",6);
        String channelId = AppModule.getInstance().app_channel_id;
        map.put("channelId", channelId);

        HttpService.VerifyIdCard(map, new NetWorkLisenter<VerifyIdCardResult>() {
            @Override
            public void onSucess(VerifyIdCardResult result) {
                // The null test comes first so getCode is never called on a null result;
                // "0".equals also tolerates a null code, which then falls to the last branch.
                if(result!=null&&"0".equals(result.getCode())){
                    mView.verifySuccess(result);
                }else if(result==null){
                    mView.verifyFail(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),MyErrcodeEnum.CODE_NO_DATA.getDesc());
                }else {
                    mView.verifyFail(result.getCode(),result.getMessage());
                }
            }

            @Override
            public void onError(String code, Object msg) {
                // Transport-level failures are forwarded with the code and message HttpService
                // supplies, unchanged.
                mView.verifyFail(code,msg);
            }
        });

    }

    /**
     * Looks up the phone binding for an account; the headers need both the stored access token and
     * the jws value held by AppModule.
     */
    public void queryBindByAda(String ada){
        String accessToken = SPUtils.getInstance().getString("access_token");
        String jws = AppModule.getInstance().jws;
        Map<String,String> parames = CommonParam.getCommonMap();
        parames.put("ada",ada);

        String url = CommonStringUtil.BASE_URL+ LoginAcclApi.URL_QUERY_BIND;
        // The body is the common parameter map plus ada, serialized by Gson and posted as UTF-8
        // JSON.
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(accessToken,jws))
                .content(new Gson().toJson(parames))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Starts from CODE_NO_DATA and switches to "401" only for an IOException
                        // whose message contains "401", e.g. a message mentioning HTTP 401 yields
                        // code "401" so the view can tell a lapsed login from other failures.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            LogUtils.w("IOException",err);
                            if (err != null && err.contains("401")) {
                                // 未登录
                                code = "401";
                            }
                        }
                        // No binding data exists on this path, so the third argument is always
                        // null.
                        mView.queryBindByAda(code,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG,response);
                        // A null or empty body is treated as no data rather than parsed.
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult baseResult;
                            try {
                                // The TypeToken keeps the generic BindPhoneInfo type so getResult
                                // can be cast below instead of coming back as a map.
                                baseResult = new Gson().fromJson(response,new TypeToken<LoginHttpResult<BindPhoneInfo>>(){}.getType());
                            } catch (JsonSyntaxException e) {
                                // Malformed JSON is reported as CODE_NO_DATA; the return keeps the
                                // unassigned baseResult from being used.
                                mView.queryBindByAda(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                                return;
                            }
                            // Errcode "0" becomes "200" with an empty message; any other errcode
                            // is passed on with the server's errmsg and whatever result was
                            // parsed, which may be null.
                            if ("0".equals(baseResult.getErrcode()))
                                mView.queryBindByAda("200","",(BindPhoneInfo)baseResult.getResult());
                            else
                                mView.queryBindByAda(baseResult.getErrcode(),baseResult.getErrmsg(),(BindPhoneInfo)baseResult.getResult());
                        } else {
                            mView.queryBindByAda(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }
                    }
                });

    }

    /**
     * Checks the FOA password state for an account; channelType is sent under the key "scene", and
     * unlike queryBindByAda the headers are built from the access token alone.
     */
    public void checkFoaPassword(String ada,String channelType){
        String accessToken = SPUtils.getInstance().getString("access_token");
        Map<String,String> parames = CommonParam.getCommonMap();
        parames.put("ada",ada);
        parames.put("scene",channelType);

        String url = CommonStringUtil.BASE_URL+ LoginAcclApi.URL_CHECK_FOA_PASSWORD;
        OkHttpUtils.postString()
                .url(url)
                .headers(CommonParam.getHeadMap(accessToken))
                .content(new Gson().toJson(parames))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same error mapping as queryBindByAda: "401" only when an IOException
                        // message contains it, otherwise CODE_NO_DATA.
                        String code = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String err = ((IOException) e).getMessage();
                            LogUtils.w("IOException",err);
                            if (err != null && err.contains("401")) {
                                // 未登录
                                code = "401";
                            }
                        }
                        mView.checkFoaPwsData(code,e.getMessage(),null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG,response);
                        if (!StringUtils.isEmpty(response)) {
                            // Parsed as LoginHttpResult<FoaPwsInfo> so the result can be cast to
                            // FoaPwsInfo.
                            LoginHttpResult baseResult = new Gson().fromJson(response,new TypeToken<LoginHttpResult<FoaPwsInfo>>(){}.getType());
                            // As in queryBindByAda, server "0" is reported as "200" and other
                            // codes keep the server's errmsg.
                            if ("0".equals(baseResult.getErrcode()))
                                mView.checkFoaPwsData("200","",(FoaPwsInfo) baseResult.getResult());
                            else
                                mView.checkFoaPwsData(baseResult.getErrcode(),baseResult.getErrmsg(),(FoaPwsInfo) baseResult.getResult());
                        } else {
                            mView.checkFoaPwsData(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(),MyErrcodeEnum.CODE_NO_DATA.getDesc(),null);
                        }
                    }
                });

    }
}
