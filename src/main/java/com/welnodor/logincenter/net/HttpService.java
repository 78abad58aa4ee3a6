/*
 * Wraps the login service's HTTP calls: static request helpers send JSON POST bodies or GET query
 * parameters through OkHttpUtils, and per-endpoint methods build a URL from
 * CommonStringUtil.BASE_URL, call a helper, turn the response string into a model with Gson and
 * report it to a NetWorkLisenter. POST_JSON and GET_JSON read the bearer token from SPUtils under
 * "access_token" on every call, and GetCodeToken is the method that writes it, so a token fetched
 * after a 401 is picked up when the request is issued again. POST_JSON_JWS instead sends the jws
 * value held by AppModule. The class also builds device identifier and description strings and
 * looks up dialog texts for service error codes.
 */
package com.welnodor.logincenter.net;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.JWTInfo;
import com.welnodor.logincenter.model.LoginByJwtResult;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.VerifyIdCardResult;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

public class HttpService
{

    public static String TAG = "HttpService";


    /**
     * Returns the system ANDROID_ID when it is non-empty. Otherwise it reads the id again through
     * DeviceUtils and turns its hash into a UUID string, so the same id always maps to the same
     * value.
     */
    public static String GetEquipmentID(){
        String androidID = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(!TextUtils.isEmpty(androidID)){
            return androidID;
        }
        androidID = DeviceUtils.getAndroidID();
        // Both halves come from the same 32-bit hash: the high half is the hash sign-extended to
        // 64 bits, and the low half is the hash shifted into its top 32 bits. For a hash of 1 this
        // gives most bits 0x1 and least bits 0x100000000, which prints as
        // 00000000-0000-0001-0000-000100000000.
        UUID uuid = new UUID(androidID.hashCode(), ((long)androidID.hashCode() << 32));
        String stringUUID = uuid.toString();
        if(TextUtils.isEmpty(stringUUID)){
            stringUUID = UUID.randomUUID().toString();
        }
        return stringUUID;
    }

    /**
     * Joins brand, model and OS release with commas; a device with brand B and model M on release
     * 10 yields "B,M,Android 10".
     */
    public static String GetEquipmentInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append(Build.BRAND);
        sb.append(",");
        sb.append(Build.MODEL);
        sb.append(",");
        sb.append("Android ");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }


    /**
     * Sends parammMap as a JSON body with the stored access token and passes the raw response
     * string to the listener. On an error whose message contains "401" it asks GetCodeToken for a
     * fresh token and, once that succeeds, calls itself again with the same url, map and listener.
     * If the token fetch fails, the listener receives the original request's error message, not
     * the token error.
     */
    public static void POST_JSON(final String url, final Map<String, Object> parammMap, final NetWorkLisenter<String> netWorkLisenter)
    {
        // Read at call time rather than cached, which is what lets a repeated call after
        // GetCodeToken send the newly stored value.
        String token = SPUtils.getInstance().getString("access_token");

        // The body is written with a default Gson, not mGson, so the final-field exclusion of
        // mGson does not apply to request parameters.
        OkHttpUtils.postString().url(url).headers(CommonParam.getHeadMap(token)).content(new Gson().toJson(parammMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        super.onBefore(request, id);

                        // Only the url and the parameter keys are logged; the parameter values
                        // never reach the log.
                        LogUtils.w(TAG,url);

                        if(parammMap != null){
                            for (Map.Entry<String,Object> entry : parammMap.entrySet()) {
                                LogUtils.w(TAG,entry.getKey());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        LogUtils.w(TAG, "onError:: " + e.getMessage());

                        // Any failure whose message contains the text "401" is handled as a
                        // rejected token; every other failure goes straight to the listener.
                        if (e.getMessage() != null && e.getMessage().contains("401")) {

                            // Fetch a new access token, then retry with it
                            NetWorkLisenter lisenter = new NetWorkLisenter<AccessTokenInfo>()
                            {
                                @Override
                                public void onSucess(AccessTokenInfo mAccessTokenInfo)
                                {
                                    // The repeated call reads "access_token" again, which
                                    // GetCodeToken has just replaced.
                                    POST_JSON(url, parammMap, netWorkLisenter);
                                }

                                @Override
                                public void onError(String errcode, Object errmsg)
                                {
                                    if(netWorkLisenter != null){
                                        // e is the failure of the first request, captured from the
                                        // enclosing onError, so the caller sees that message in
                                        // both arguments.
                                        netWorkLisenter.onError(e.getMessage(), e.getMessage());
                                    }
                                }
                            };
                            GetCodeToken(lisenter);
                            // Returning here keeps the caller from getting an error now; it hears
                            // only the outcome of the token fetch or of the repeated request.
                            return;
                        }

                    if(netWorkLisenter != null) {
                        netWorkLisenter.onError(e.getMessage(), e.getMessage());
                    }
                }

                @Override
                public void onResponse(String response, int id)
                {
                    LogUtils.w(TAG, " " + response);
                    // The response is passed on unparsed; deciding whether it reports a
                    // service-level failure is left to the wrapping method.
                    if (netWorkLisenter != null)
                    {
                        netWorkLisenter.onSucess(response);
                    }
                }

            @Override
            public void onAfter(int id)
            {
                // Forwards the library's end-of-request callback to the caller as onFinish.
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * Same flow as POST_JSON, but the header map is built from AppModule's jws field instead of
     * the stored access token.
     */
    public static void POST_JSON_JWS(final String url, final Map<String, Object> parammMap, final NetWorkLisenter<String> netWorkLisenter)
    {
        // Read from the AppModule singleton at call time; no method in this class assigns it.
        String token = AppModule.getInstance().jws;

        OkHttpUtils.postString().url(url).headers(CommonParam.getHeadMap(token)).content(new Gson().toJson(parammMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        super.onBefore(request, id);

                        LogUtils.w(TAG,url);

                        if(parammMap != null){
                            for (Map.Entry<String,Object> entry : parammMap.entrySet()) {
                                LogUtils.w(TAG,entry.getKey());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        LogUtils.w(TAG, "onError:: " + e.getMessage());

                        // Same 401 test as POST_JSON: a failure message containing "401" starts a
                        // token fetch before anything reaches the caller.
                        if (e.getMessage() != null && e.getMessage().contains("401")) {

                            // Fetch a new access token, then retry with it
                            NetWorkLisenter lisenter = new NetWorkLisenter<AccessTokenInfo>()
                            {
                                @Override
                                public void onSucess(AccessTokenInfo mAccessTokenInfo)
                                {
                                    POST_JSON(url, parammMap, netWorkLisenter);
                                }

                                @Override
                                public void onError(String errcode, Object errmsg)
                                {
                                    if(netWorkLisenter != null){
                                        // Reports the first request's failure, not the token
                                        // fetch's, when the token cannot be renewed.
                                        netWorkLisenter.onError(e.getMessage(), e.getMessage());
                                    }
                                }
                            };
                            GetCodeToken(lisenter);
                            return;
                        }

                    if(netWorkLisenter != null) {
                        netWorkLisenter.onError(e.getMessage(), e.getMessage());
                    }
                }

                @Override
                public void onResponse(String response, int id)
                {
                    LogUtils.w(TAG, " " + response);
                    if (netWorkLisenter != null)
                    {
                        netWorkLisenter.onSucess(response);
                    }
                }

                @Override
                public void onAfter(int id)
                {
                    if (netWorkLisenter != null)
                    {
                        netWorkLisenter.onFinish();
                    }
                }
            });
    }

    /**
     * GET counterpart of POST_JSON: parammMap is sent as query parameters, and a 401 leads to a
     * token fetch followed by the same GET. parammMap may be null, as GetCodeToken passes it, and
     * the logging loop checks for that.
     */
    public static void GET_JSON(final String url, final Map<String, String> parammMap, final NetWorkLisenter<String> netWorkLisenter)
    {
        // Read on every call, like POST_JSON, so a repeat after a token fetch carries the new
        // token.
        String token = SPUtils.getInstance().getString("access_token");

        OkHttpUtils.get().url(url).params(parammMap).headers(CommonParam.getHeadMap(token)).build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        super.onBefore(request, id);

                        LogUtils.w(TAG,url);

                        if(parammMap != null){
                            for (Map.Entry<String,String> entry : parammMap.entrySet()) {
                                LogUtils.w(TAG,entry.getKey());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                {
                    // the token request's own 401 is not answered by asking for a token again
                    if (e.getMessage() != null && e.getMessage().contains("401") && !url.contains("auth/Token/"))
                    {

                        NetWorkLisenter lisenter = new NetWorkLisenter<AccessTokenInfo>()
                        {
                            @Override
                            public void onSucess(AccessTokenInfo mAccessTokenInfo)
                            {
                                // Repeats with the same url, parameters and caller listener, so
                                // this GET_JSON call sends the token GetCodeToken just stored.
                                GET_JSON(url, parammMap, netWorkLisenter);
                            }

                            @Override
                            public void onError(String errcode, Object errmsg)
                            {
                                if(netWorkLisenter != null){
                                    // The caller receives the original GET failure message, not
                                    // the error from the token request.
                                    netWorkLisenter.onError(e.getMessage(), e.getMessage());
                                }
                            }
                        };
                        GetCodeToken(lisenter);
                        return;
                    }

                    if(netWorkLisenter != null) {
                        netWorkLisenter.onError(e.getMessage(), e.getMessage());
                    }
                }

                @Override
                public void onResponse(String response, int id)
                {
                    LogUtils.w(TAG, " " + response);
                    if (netWorkLisenter != null)
                    {
                        netWorkLisenter.onSucess(response);
                    }
                }

                @Override
                public void onAfter(int id)
                {
                    if (netWorkLisenter != null)
                    {
                        netWorkLisenter.onFinish();
                    }
                }
            });
    }

    /**
     * Shared parser for most response models. Besides static and transient fields, which Gson
     * skips by default, it also skips final fields, so a final field in a model is neither filled
     * from nor written to JSON. GetCodeToken and GetSmsCode parse with a new default Gson instead.
     */
    private static Gson mGson =new GsonBuilder().excludeFieldsWithModifiers(
            java.lang.reflect.Modifier.FINAL,
            java.lang.reflect.Modifier.TRANSIENT,
            java.lang.reflect.Modifier.STATIC).create() ;

    /**
     * Posts to the JWT login endpoint and hands the parsed result to the listener without checking
     * its success flag, so callers must inspect it themselves.
     */
    public static void LoginByJwt(final Map<String, Object> map, final NetWorkLisenter<LoginHttpResult<LoginByJwtResult>> netWorkLisenter)
    {
        POST_JSON(CommonStringUtil.BASE_URL + LoginApi.URL_LOGIN_BY_JWT, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                if (netWorkLisenter != null)
                {
                    // The anonymous TypeToken subclass keeps the LoginByJwtResult type argument,
                    // so the nested data is built as that class rather than as a generic map.
                    LoginHttpResult<LoginByJwtResult> httpResult = mGson.fromJson(response, new TypeToken<LoginHttpResult<LoginByJwtResult>>()
                    {
                    }.getType());
                    netWorkLisenter.onSucess(httpResult);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }

            @Override
            public void onFinish()
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * isBind picks between the bind and unbind endpoints; both share the same body and result
     * handling.
     */
    public static void LoginBindEquipment(final Map<String, Object> map, boolean isBind, final NetWorkLisenter<LoginHttpResult> netWorkLisenter)
    {
        String url = CommonStringUtil.BASE_URL;
        if(isBind){
            url += LoginApi.URL_BIND_EQUIPMENT;
        }else{
            url += LoginApi.URL_UNBIND_EQUIPMENT;
        }
        POST_JSON(url, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                if (netWorkLisenter != null)
                {
                    // Parsing happens only when a listener is set, since there is no one to report
                    // to otherwise.
                    LoginHttpResult loginHttpResult = mGson.fromJson(response, LoginHttpResult.class);
                    // A parsed result whose isSuccess() is false becomes an onError call with the
                    // service's code and message, so onSucess only ever receives successful
                    // results.
                    if(loginHttpResult.isSuccess()){
                        netWorkLisenter.onSucess(loginHttpResult);
                    }else{
                        netWorkLisenter.onError(loginHttpResult.getCode(),loginHttpResult.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }

            @Override
            public void onFinish()
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * Same success and failure split as LoginBindEquipment, against the bind search endpoint.
     */
    public static void SearchEquipmentBindInfo(final Map<String, Object> map, final NetWorkLisenter<LoginHttpResult> netWorkLisenter)
    {
        POST_JSON(CommonStringUtil.BASE_URL + LoginApi.URL_BIND_SEARCH, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                if (netWorkLisenter != null)
                {
                    LoginHttpResult loginHttpResult = mGson.fromJson(response, LoginHttpResult.class);
                    if(loginHttpResult.isSuccess()){
                        netWorkLisenter.onSucess(loginHttpResult);
                    }else{
                        netWorkLisenter.onError(loginHttpResult.getCode(),loginHttpResult.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }

            @Override
            public void onFinish()
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * userTicket is appended straight to the URL path with no separator or encoding added here, so
     * it must already be path-safe; map travels as query parameters through GET_JSON.
     */
    public static void GetJWTByUserTicket(final Map<String, String> map, String userTicket, final NetWorkLisenter<JWTInfo> netWorkLisenter)
    {
        GET_JSON(CommonStringUtil.BASE_URL + LoginApi.URL_GET_JWKS_BY_USERTICKET+userTicket, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                if (netWorkLisenter != null)
                {
                    // Parsed with mGson and reported as is; no success check happens at this
                    // level.
                    JWTInfo loginJWTInfo = mGson.fromJson(response, JWTInfo.class);
                    netWorkLisenter.onSucess(loginJWTInfo);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }

            @Override
            public void onFinish()
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * Requests an access token with AppModule's app_id and app_secret placed in the path, stores
     * it, and reports the parsed AccessTokenInfo. POST_JSON, POST_JSON_JWS and GET_JSON call it
     * when a request fails with 401.
     */
    public static void GetCodeToken(final NetWorkLisenter<AccessTokenInfo> netWorkLisenter){
        GET_JSON(CommonStringUtil.BASE_URL + "auth/Token/"+AppModule.getInstance().app_id+"/"+AppModule.getInstance().app_secret+"/Y", null, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                // Parsed and stored even when no listener is given, because saving the token is
                // the main effect of this call.
                AccessTokenInfo mAccessTokenInfo = new Gson().fromJson(response, AccessTokenInfo.class);
                // Stored with a "Bearer " prefix, so an access token abc becomes "Bearer abc" and
                // the request helpers hand it to getHeadMap unchanged. The refresh token is stored
                // exactly as received.
                SPUtils.getInstance().put("access_token", "Bearer "+mAccessTokenInfo.getAccessToken());
                SPUtils.getInstance().put("refresh_token", mAccessTokenInfo.getRefreshToken());

                // Also records the user type on the AppModule singleton, so every token fetch
                // updates it as a side effect.
                AppModule.getInstance().userType = mAccessTokenInfo.getUserType();
                if(netWorkLisenter != null){
                    netWorkLisenter.onSucess(mAccessTokenInfo);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }

            @Override
            public void onFinish()
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onFinish();
                }
            }
        });
    }

    /**
     * Posts with the jws token and passes the parsed VerifyIdCardResult to the listener without
     * inspecting it.
     */
    public static void VerifyIdCard(final Map<String, Object> map, final NetWorkLisenter<VerifyIdCardResult> netWorkLisenter){
        POST_JSON_JWS(CommonStringUtil.BASE_URL + LoginApi.URL_VALIDATEIDCARD, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                // Parsed before the listener check, unlike the bind methods, which parse only when
                // a listener is present.
                VerifyIdCardResult verifyIdCardResult = mGson.fromJson(response, VerifyIdCardResult.class);

                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onSucess(verifyIdCardResult);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }
        });
    }

    /**
     * Same pattern as VerifyIdCard for a password change; the caller receives the LoginHttpResult
     * as parsed and must check its outcome.
     */
    public static void PwdModify(final Map<String, Object> map, final NetWorkLisenter<LoginHttpResult> netWorkLisenter)
    {
        POST_JSON_JWS(CommonStringUtil.BASE_URL + LoginAcclApi.URL_PWDMODIFY, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
               LoginHttpResult result = mGson.fromJson(response, LoginHttpResult.class);

                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onSucess(result);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }
        });
    }

    /**
     * Requests an SMS code using the stored access token. Success is decided by the errcode field,
     * and only the string "0" counts.
     */
    public static void GetSmsCode(final Map<String, Object> map, final NetWorkLisenter<LoginHttpResult<SmsInfo>> netWorkLisenter)
    {
        POST_JSON(CommonStringUtil.BASE_URL + LoginApi.URL_PHONE_SMS_LOGIN, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                if (netWorkLisenter != null)
                {
                    LoginHttpResult<SmsInfo> result = new Gson().fromJson(response, new TypeToken<LoginHttpResult<SmsInfo>>(){}.getType());
                    // Calling equals on the literal also makes a missing errcode count as failure
                    // instead of throwing.
                    if("0".equals(result.getErrcode())) {
                        netWorkLisenter.onSucess(result);
                    }else{
                        // Calls this anonymous listener's own onError, which forwards the code and
                        // errmsg to the caller, so service failures and transport failures share
                        // one error path.
                        onError(result.getCode(),result.getErrmsg());
                    }
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }
        });
    }


    /**
     * Binds a phone through the jws-token endpoint; the parsed result goes to the listener without
     * a success check.
     */
    public static void PhoneBinding(final Map<String, Object> map, final NetWorkLisenter<LoginHttpResult> netWorkLisenter)
    {
        POST_JSON_JWS(CommonStringUtil.BASE_URL + LoginAcclApi.URL_BIND_PHONE, map, new NetWorkLisenter<String>()
        {
            @Override
            public void onSucess(String response)
            {
                LoginHttpResult result = mGson.fromJson(response, LoginHttpResult.class);

                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onSucess(result);
                }
            }

            @Override
            public void onError(String errcode, Object errmsg)
            {
                if (netWorkLisenter != null)
                {
                    netWorkLisenter.onError(errcode, errmsg);
                }
            }
        });
    }


    /**
     * Created lazily on the first ApiErrorMatch call and reused for every later lookup.
     */
    private static Map<String,ErrorDialogMessage> errorMap ;

    /**
     * Text for an error dialog: a message plus optional left and right button labels and a title.
     */
    public static class ErrorDialogMessage{
        public String leftStr;
        public String rightStr;
        public String titleStr;
        public String msgStr;

        /**
         * Leaves both button labels and the title null; only the message is set.
         */
        public ErrorDialogMessage(String msgStr) {
            this.msgStr = msgStr;
        }

        public ErrorDialogMessage(String leftStr, String rightStr, String titleStr, String msgStr) {
            this.leftStr = leftStr;
            this.rightStr = rightStr;
            this.titleStr = titleStr;
            this.msgStr = msgStr;
        }

        @Override
        public String toString() {
            return "ErrorDialogMessage{" +
                    "leftStr='" + leftStr + '\'' +
                    ", rightStr='" + rightStr + '\'' +
                    ", titleStr='" + titleStr + '\'' +
                    ", msgStr='" + msgStr + '\'' +
                    '}';
        }
    }

    /**
     * Maps a service error code string such as "0899003" to its dialog text. The first call fills
     * the map with the fixed codes; a key not in it, including null, yields a fresh message
     * "unknown exception" with null buttons and title. Known keys return the same shared instance
     * each time, so changing its public fields changes what later lookups return.
     */
    public static HttpService.ErrorDialogMessage ApiErrorMatch(String key){
        if(errorMap == null){
            errorMap = new WeakHashMap<>();
            // Some entries set only the message; others use the four-argument form with a right
            // button label and, for 0899007, a left one as well.
            errorMap.put("0899001",new HttpService.ErrorDialogMessage("参数效验失败"));
            errorMap.put("0899002",new HttpService.ErrorDialogMessage("JwtToken无效"));
            errorMap.put("0899003",new HttpService.ErrorDialogMessage(null,"我知道了",null,"免密登录无效"));
            errorMap.put("0899004",new HttpService.ErrorDialogMessage("提示：正在使用FOA操作"));
            errorMap.put("0899005",new HttpService.ErrorDialogMessage(null,"我知道了",null,"很抱歉，您的示例账户已被限制使用，暂时无法登录，详情请咨询所属业务营业守则组"));
            errorMap.put("0899006",new HttpService.ErrorDialogMessage(null,"我知道了",null,"您的示例号码已办理退出，无法继续登录，如有疑问，请咨询4000-123-456。"));
            errorMap.put("0899007",new HttpService.ErrorDialogMessage("我知道了","去续期",null,"您的示例号码已过期，续期后才能购货。"));
            errorMap.put("0899008",new HttpService.ErrorDialogMessage("无绑定数据，前端需要先清除原有app绑定数据，默认开启，进入引导页。"));
            errorMap.put("0899009",new HttpService.ErrorDialogMessage("同设备，同账号登录后查询，前端需要刷新JwtToken。"));
            errorMap.put("0899010",new HttpService.ErrorDialogMessage(null,"我知道了",null,"您当前的示例卡号因账户问题暂时无法登录，请联系当地示例分公司或客服热线4000123456咨询。"));
            errorMap.put("0899011",new HttpService.ErrorDialogMessage(null,"我知道了",null,"您的密码已修改。"));
            errorMap.put("0899012",new HttpService.ErrorDialogMessage(null,"我知道了",null,"免密登录绑定过期。"));
        }
        HttpService.ErrorDialogMessage msg = errorMap.get(key);
        return msg==null ? new HttpService.ErrorDialogMessage("unknown exception") : msg;
    }

}
