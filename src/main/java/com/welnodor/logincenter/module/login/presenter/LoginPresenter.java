/*
 * Sends the device-binding and password-free login requests for the login screen and passes each
 * answer to the ILoginView given to the constructor. The three equipment requests start from
 * getEquipmentMap, which adds the caller's JWT and this device's equipment ID to the common
 * parameter map. Bind and login then also add the type. Each HttpService callback forwards to one
 * success or failure method on the view, with the error message turned into a string. The no-login
 * bind and JWT public key requests reuse LoginNormalPresenter through an adapter view that passes
 * back only those two answers.
 */
package com.welnodor.logincenter.module.login.presenter;

import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginByJwtResult;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.view.ILoginNormalView;
import com.welnodor.logincenter.module.login.view.ILoginView;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.NetWorkLisenter;
import com.welnodor.logincenter.utils.CommonParam;

import java.util.Map;

/**
 * 登录页面（指纹、手势免密登录）
 */
public class LoginPresenter {
    private ILoginView mView;

    public LoginPresenter(ILoginView mView) {
        this.mView = mView;
    }

    /**
     * Shared base for bind, login and bind-info: the common map plus jwtToken and equipmentId,
     * both read at the moment of the call.
     */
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
                // Type 0 (fingerprint) reports true; any other type, such as 2 for gesture,
                // reports false.
                mView.loginBindSucess(type == 0);
            }

            @Override
            public void onError(String errcode, Object errmsg) {
                // String.valueOf turns a null errmsg into the text "null" instead of throwing.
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
        HttpService.LoginByJwt(params, new NetWorkLisenter<LoginHttpResult<LoginByJwtResult>>() {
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
        // Unlike bind and login, no type key is added, so the query covers the device as a whole.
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
     * 无登录绑定、JWT 公钥：与账号登录同样的请求（LoginNormalPresenter），结果交给本页面
     */
    private LoginNormalPresenter jwtRequests() {
        // A new LoginNormalPresenter is built on every call. Only the JWT and public-key callbacks
        // reach mView; the others are empty, so any other request sent through this adapter would
        // report nothing to the page.
        return new LoginNormalPresenter(new ILoginNormalView() {
            @Override
            public void getJWTBack(String status, String errMessage, UserInfo data) {
                mView.getJWTBack(status, errMessage, data);
            }

            @Override
            public void getJWTPublicKeyBack(String key) {
                mView.getJWTPublicKeyBack(key);
            }

            // 以下为账号登录页面的回调，这两个请求不会用到
            @Override
            public void getLoginToken(String code, AccessTokenInfo data) {
            }

            @Override
            public void loginData(String code, String errmsg, UserInfo data) {
            }

            @Override
            public void loginData(String code, String errmsg, UserInfo data, boolean isWeChatBind) {
            }

            @Override
            public void regAcount(String code, String phone, UserInfo data) {
            }

            @Override
            public void doWechatLoginByCodeInfo(String code, String unionId, LoginInfo data) {
            }

            @Override
            public void showTopErr(int type) {
            }
        });
    }

    /**
     * 无登录绑定接口
     */
    public void doNoLoginBing(String userTicket, String loginAda) {
        // Each call gets its own adapter presenter, so the answer arrives through
        // mView.getJWTBack.
        jwtRequests().doNoLoginBing(userTicket, loginAda);
    }

    /**
     * 获取JWT 公钥
     */
    public void getJWTPublicKey() {
        // The key arrives asynchronously through mView.getJWTPublicKeyBack.
        jwtRequests().getJWTPublicKey();
    }
}
