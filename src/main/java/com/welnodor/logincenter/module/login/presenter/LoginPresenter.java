package com.welnodor.logincenter.module.login.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.JWTInfo;
import com.welnodor.logincenter.model.LoginByJwtResult;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.view.ILoginView;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.net.NetWorkLisenter;
import com.welnodor.logincenter.utils.CommonParam;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.DeviceUtils;
import com.welnodor.logincenter.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 登录页面（指纹、手势免密登录）
 */
public class LoginPresenter {
    private ILoginView mView;
    private String TAG = "LoginPresenter";

    public LoginPresenter(ILoginView mView) {
        this.mView = mView;
    }

    private Map<String, Object> getEquipmentMap(String jwt) {
        Map<String, Object> params = CommonParam.getObiectTypeCommonMap();
        params.put("jwtToken", jwt);
        params.put("equipmentId", HttpService.GetEquipmentID());
        return params;
    }

    /**
     * 免密登录绑定设备
     *
     * @param type 0 指纹；2 手势
     */
    public void loginBind(String jwt, final int type) {
        Map<String, Object> params = getEquipmentMap(jwt);
        params.put("type", type);
        HttpService.LoginBindEquipment(params, true, new NetWorkLisenter<LoginHttpResult>() {
            @Override
            public void onSucess(LoginHttpResult data) {
                mView.loginBindSucess(type == 0);
            }

            @Override
            public void onError(String errcode, Object errmsg) {
                mView.loginBindFail(errcode, String.valueOf(errmsg));
            }
        });
    }

    /**
     * 免密登录
     *
     * @param type 0 指纹；2 手势
     */
    public void loginByJwt(String jwt, int type) {
        Map<String, Object> params = getEquipmentMap(jwt);
        params.put("type", type);
        HttpService.LoginBySSH(params, new NetWorkLisenter<LoginHttpResult<LoginByJwtResult>>() {
            @Override
            public void onSucess(LoginHttpResult<LoginByJwtResult> data) {
                mView.loginByJwtSuccess(data);
            }

            @Override
            public void onError(String errcode, Object errmsg) {
                mView.loginByJwtFail(errcode, String.valueOf(errmsg));
            }
        });
    }

    /**
     * 查询设备绑定信息
     */
    public void getBindInfo(String jwt) {
        HttpService.SearchEquipmentBindInfo(getEquipmentMap(jwt), new NetWorkLisenter<LoginHttpResult>() {
            @Override
            public void onSucess(LoginHttpResult data) {
                mView.getBindInfoSucess(data);
            }

            @Override
            public void onError(String errcode, Object errmsg) {
                mView.getBindInfoFail(errcode, String.valueOf(errmsg));
            }
        });
    }

    /**
     * 无登录绑定接口
     *
     * @param userTicket
     */
    public void doNoLoginBing(String userTicket, String loginAda) {

        String access_token = SPUtils.getInstance().getString("access_token");
        String jws = AppModule.getInstance().jws;
        // 建立请求参数
        Map<String, Object> params = CommonParam.getObiectTypeCommonMap();
        params.put("userTicket", userTicket);
        params.put("equipmentId", DeviceUtils.GetEquipmentID());
        params.put("equipmentInfo", DeviceUtils.getEquipmentInfo());
        params.put("equipmentSysType", "0");
        params.put("loginAda", loginAda);

        if (AppModule.getInstance().effectiveTime > 0) {
            params.put("expireTime", AppModule.getInstance().effectiveTime);
            params.put("scene", "bind");
        } else {
            params.put("scene", "none");
        }

        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_NO_LOGIN_BIND;
        PostStringBuilder postStringBuilder = (PostStringBuilder) OkHttpUtils.postString()
                .url(url);
        postStringBuilder.headers(CommonParam.getHeadMap(access_token, jws));
        postStringBuilder.content(new Gson().toJson(params));
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String errcode = MyErrcodeEnum.CODE_NO_DATA.getVal().toString();
                        if (e instanceof IOException) {
                            String errMsg = ((IOException) e).getMessage();
                            LogUtils.w("IOException", errMsg);

                            if (errMsg.contains("401")) {
                                errcode = "401";
                            }
                        }
                        mView.getJWTBack(errcode, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!StringUtils.isEmpty(response)) {
                            LoginHttpResult<JWTInfo> jwtTicketInfo = new Gson().fromJson(response, new TypeToken<LoginHttpResult<JWTInfo>>() {
                            }.getType());

                            if ("0".equals(jwtTicketInfo.getCode())) {
                                SPUtils.getInstance().put("data_login_jwt_token", jwtTicketInfo.getData().getAccessToken());
                                SPUtils.getInstance().put("data_login_jwt_refresh_token", jwtTicketInfo.getData().getRefreshToken());
                                SPUtils.getInstance().put("data_login_equipment_token", jwtTicketInfo.getData().getEquipmentToken());
                                mView.getJWTBack("200", "", new UserInfo(jwtTicketInfo.getData().getAccessToken()));
                            } else {
                                mView.getJWTBack(jwtTicketInfo.getCode(), jwtTicketInfo.getMessage(), null);
                            }
                        } else {
                            mView.getJWTBack(MyErrcodeEnum.CODE_NO_DATA.getVal().toString(), MyErrcodeEnum.CODE_NO_DATA.getDesc(), null);
                        }
                    }
                });
    }

    /**
     * 获取JWT 公钥
     */
    public void getJWTPublicKey() {
        String access_token = SPUtils.getInstance().getString("access_token");
        String url = CommonStringUtil.BASE_URL + LoginAcclApi.URL_JWKS;
        OkHttpUtils.get()
                .url(url)
                .addHeader("Authorization", access_token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mView.getJWTPublicKeyBack(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.w(TAG, response);
                        if (!StringUtils.isEmpty(response) && !response.contains(LoginCenterErrcodeEnum.COMMON.getErrcode())) {
                            mView.getJWTPublicKeyBack(response);
                        } else {
                            mView.getJWTPublicKeyBack(null);
                        }
                    }
                });
    }
}
