/*
 * Runs the login screen and picks the first fragment from a locally stored DbLockInfo row:
 * password login, fingerprint check or gesture check. Each branch calls LoginPresenter and gets
 * answers through the ILoginView callbacks here, which either start the next request or end in
 * lcLoginSuccess or setLoginFail. The fields mDbLockInfo, db, args and the token strings are
 * shared state across these callbacks, so initViews must run first: it fills db and mDbLockInfo,
 * which later callbacks use without null checks. Successful logins are reported as a JSON map of
 * jwtToken and jws. Failures are either mapped to fixed outcomes or handed to ShowUserCenter with
 * the dialog callbacks defined here.
 */
package com.welnodor.logincenter.module.login.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.model.JWTInfo;
import com.welnodor.logincenter.model.JwtDecoderModel;
import com.welnodor.logincenter.model.LoginByJwtResult;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.biometric.BiometricManager;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintSetupFragment;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintVerifyFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureLoginFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureSetupFragment;
import com.welnodor.logincenter.module.login.base.BaseLoginActivity;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.fragment.SelectHouseFragment;
import com.welnodor.logincenter.module.login.presenter.LoginPresenter;
import com.welnodor.logincenter.module.login.view.ILoginView;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.JwtUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.SQLUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginActivity extends BaseLoginActivity implements ILoginView {

    /**
     * Results of checkLoginType; initViews maps each one to the fragment it shows.
     */
    private static final int LOGIN_TYPE_ADA = 0;
    private static final int LOGIN_TYPE_FINGERPRINT = 1;
    private static final int LOGIN_TYPE_GESTURE = 2;
    /**
     * Bundle key under which the DbLockInfo row is passed to the biometric fragments.
     */
    public static String USER_INFO = "USER_INFO";
    private LoginPresenter presenter;
    private JwtDecoderModel mJwtDecoderModel;
    private String LOG_TAG = LoginActivity.class.getSimpleName();
    /**
     * Reused bundle that checkLoginType and normalLoginSuccess fill with the lock info before a
     * biometric fragment is shown.
     */
    private Bundle args = new Bundle();
    private String jwtTokenResult = "";
    private String jwsTokenResult = "";
    private String userTicketResult = "";
    /**
     * Ada returned by the JWT login; it goes into the failure result and into ShowUserCenter.
     */
    private String ada = "";
    /**
     * Set from the decoded JWT payload; lcLoginSuccess stores it encrypted.
     */
    private String currentLoginAda = "";
    private DbLockInfo mDbLockInfo;
    private FinalDb db;
    /**
     * True only after loginBindFail; the other failure callbacks reset it to false before it
     * reaches ShowUserCenter.
     */
    private Boolean isBindEquipmentFail;
    /**
     * Passed at list position 3 by getCallBackList. Choice 0 ends the login with the temporary
     * expiry code, and the result carries the ada and jws saved by loginByJwtSuccess.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack4 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int index, boolean isRemind) {
            if (0 == index) {//跳转到住户中心
                loginFail(getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(), getString(R.string.text_ada_time_out_title), ada, AppModule.getInstance().jws));
            }
        }
    };

    /**
     * Position 4: choice 0 wipes every stored lock row and replaces mDbLockInfo with an empty one,
     * so the next checkLoginType falls back to password login.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack5 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int index, boolean isRemind) {
            if (0 == index) {//使用密码登录
                SQLUtil.createDB().deleteAll(DbLockInfo.class);
                mDbLockInfo = new DbLockInfo();
                showFragment(LoginByNormalFragment.class, null);
            }
        }
    };


    /**
     * Position 5: switches to password login but keeps the stored binding.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack6 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int index, boolean isRemind) {
            if (0 == index) {//使用密码登录
                showFragment(LoginByNormalFragment.class, null);
            }
        }
    };

    @Override
    protected int attachLayoutRes() {
        // showType 2 forces landscape; any other value gives portrait.
        setRequestedOrientation(AppModule.getInstance().showType == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.lc_activity_login;
    }

    @Override
    protected void initViews() {

        // Stores the WebView default user agent so it can be read later without a WebView context.
        SPUtils.getInstance().put("data_user_agent", WebSettings.getDefaultUserAgent(mContext));

        setStatusBarFullTransparent();
        //android6.0以后可以对状态栏文字颜色和图标进行修改
        setFitSystemWindow(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏字体为黑色
            View decorView = getWindow().getDecorView();
            // Draws content behind the transparent status bar and switches the status bar to dark
            // icons, which only exist from API 23.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }

        presenter = new LoginPresenter(this);
        // Starts with no bind failure, because ShowUserCenter reads this flag on the first
        // failure.
        isBindEquipmentFail = false;

        switch (checkLoginType()) {
            case LOGIN_TYPE_ADA: {
                showFragment(LoginByNormalFragment.class, null);
                break;
            }
            case LOGIN_TYPE_FINGERPRINT: {
                showFragment(FingerprintVerifyFragment.class, args);
                break;
            }
            case LOGIN_TYPE_GESTURE: {
                showFragment(GestureLoginFragment.class, args);
                break;
            }
        }
    }

    /**
     * Loads the first stored DbLockInfo row, or an empty one if there is none, and keeps db for
     * the later update and save calls. LOGIN_STATUS 1 or an unbound row gives password login.
     * Otherwise it puts the row into args and returns fingerprint when isFingerprint is set, else
     * gesture.
     */
    public int checkLoginType() {
        db = SQLUtil.createDB();
        List<DbLockInfo> list = db.findAll(DbLockInfo.class);
        if (list != null && list.size() != 0) {
            mDbLockInfo = list.get(0);
            LogUtils.d(LOG_TAG, new Gson().toJson(mDbLockInfo));
        }

        if (mDbLockInfo == null) {
            mDbLockInfo = new DbLockInfo();
        }

        //LoginType不为免密登录并且没有绑定免密登录,需要走账号登录
        if (AppModule.getInstance().LOGIN_STATUS == 1 || !mDbLockInfo.isHasBind()) {
            return LOGIN_TYPE_ADA;
        } else {
            args.putSerializable(USER_INFO, mDbLockInfo);
            if (mDbLockInfo.isFingerprint()) {
                return LOGIN_TYPE_FINGERPRINT;
            } else {
                return LOGIN_TYPE_GESTURE;
            }
        }
    }

    @Override
    public void setupAuthenticationComplete(boolean isFingerprintAuth) {
        // Without a network this only shows a toast, so the flags on mDbLockInfo stay unchanged.
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
            return;
        }
        mDbLockInfo.setFingerprint(isFingerprintAuth);
        mDbLockInfo.setGesture(!isFingerprintAuth);
        showLoading();
        presenter.loginBind(mDbLockInfo.getJwt(), isFingerprintAuth ? 0 : 2);
    }

    @Override
    public void onAuthenticationSucceeded(boolean isFingerprintAuth) {
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
            return;
        }
        showLoading();
        presenter.loginByJwt(mDbLockInfo.getJwt(), isFingerprintAuth ? 0 : 2);
    }

    @Override
    public void loginBindSucess(boolean isFingerprintAuth) {
        // The row is saved as bound only after the server accepts the binding, so checkLoginType
        // offers biometric login next time.
        mDbLockInfo.setHasBind(true);
        db.save(mDbLockInfo);
        lcLoginSuccess();

    }

    @Override
    public void loginBindFail(String errcode, String errmsg) {
        isBindEquipmentFail = true;
        setLoginFail(errcode, errmsg);
    }

    @Override
    public void getBindInfoSucess(LoginHttpResult result) {
        if ("0".equals(result.getCode())) {
            //账号正常直接登录
            lcLoginSuccess();
        } else {
            //提示账号异常
            setLoginFail(result.getCode(), result.getMessage());
        }
    }

    @Override
    public void getBindInfoFail(String errcode, String errmsg) {
        isBindEquipmentFail = false;
        setLoginFail(errcode, errmsg);
    }

    @Override
    public void loginByJwtSuccess(LoginHttpResult<LoginByJwtResult> baseEntity) {
        LoginByJwtResult mResult = baseEntity.getData();
        if (mResult != null) {
            userTicketResult = mResult.getUserTicket();
            jwsTokenResult = mResult.getJws();
            ada = mResult.getAda();
            AppModule.getInstance().jws = mResult.getJws();
            if ("0".equals(baseEntity.getCode())) {
                AppModule.getInstance().ada = mResult.getAda();
                AppModule.getInstance().jws = mResult.getJws();
                if (!mResult.isBindPhone()) {
                    hideLoading();

                    int cardType = 2;

                    if (mResult.isMaster()) {
                        cardType = 1;
                    }
                    WebUtil.openBindAda(LoginActivity.this, mResult.getUserTicket(), cardType, LoginByNormalFragment.OPEN_WEBVIEW_TAG);
                    return;
                }
                presenter.doNoLoginBing(userTicketResult, AppModule.getInstance().ada);
                return;
            }
        }
        //提示账号异常
        setLoginFail(baseEntity.getCode(), baseEntity.getMessage());
    }

    @Override
    public void loginByJwtFail(String errcode, String errmsg) {
        isBindEquipmentFail = false;
        setLoginFail(errcode, errmsg);
    }

    @Override
    public void getJwtByUserTicketSuccess(JWTInfo result) {
        jwtTokenResult = result.getAccessToken();
        decodedJwt(jwtTokenResult);
        mDbLockInfo.setJwt(jwtTokenResult);
        db.update(mDbLockInfo);
        lcLoginSuccess();
    }

    /**
     * Only hides the spinner and shows a toast; no failure result is sent.
     */
    @Override
    public void getJwtByUserTicketFail(String errcode, String errmsg) {
        hideLoading();
        ToastUtils.showToast(R.string.text_server_busy_err);
    }

    @Override
    public void getJWTBack(String status, String errMessage, UserInfo result) {
        if ("200".equals(status)) {
            jwtTokenResult = result.getJwtToken();
            decodedJwt(jwtTokenResult);
            mDbLockInfo.setJwt(jwtTokenResult);
            db.update(mDbLockInfo);
            presenter.getJWTPublicKey();
        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_busy_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        }
    }

    @Override
    public void getJWTPublicKeyBack(String pubKey) {
        hideLoading();
        if (StringUtils.isEmpty(pubKey)) {
            ToastUtils.showToast(R.string.text_server_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        } else {
            //本地验证jwt结果
            if (JwtUtil.verifyByPublicKey(jwtTokenResult, pubKey)) {
                lcLoginSuccess();
            } else {
                ToastUtils.showToast(R.string.text_server_err);
                setLoginFail(getLoginFailResult(getString(R.string.text_JWT_err)));
            }
        }
    }

    @Override
    public void normalLoginSuccess(String loginResult) {

        LogUtils.d(LOG_TAG, loginResult);
        try {
            JSONObject loginResultJson = new JSONObject(loginResult);

            if (loginResultJson.has("result")) {
                JSONObject resultData = loginResultJson.optJSONObject("result");
                if (resultData != null && resultData.has("jwtToken")) {
                    mDbLockInfo.setJwt(resultData.optString("jwtToken"));
                    mDbLockInfo.setJws(resultData.optString("jwsToken"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jwtTokenResult = mDbLockInfo.getJwt();
        jwsTokenResult = mDbLockInfo.getJws();
        decodedJwt(jwtTokenResult);

        //是否引导设置指纹或手势密码
        if (guideSetBiometric()) {
            args.putSerializable(USER_INFO, mDbLockInfo);
            if (supportFingerprint()) {
                showFragment(FingerprintSetupFragment.class, args);
            } else {
                showFragment(GestureSetupFragment.class, args);
            }
        } else {
            if (AppModule.getInstance().pwdFreeLogin && mDbLockInfo.isHasBind() && BiometricManager.IsEquipmentBindAccount()) {
                presenter.getBindInfo(mDbLockInfo.getJwt());
            } else {
                lcLoginSuccess();
            }
        }
    }

    /**
     * Setup is offered only when password-free login is on and no binding exists yet. Then a
     * per-user switch decides; it is keyed by "biometric_switch" plus the current user id and
     * defaults to true.
     */
    private boolean guideSetBiometric() {
        if (!AppModule.getInstance().pwdFreeLogin) {
            return false;
        } else if (mDbLockInfo.isHasBind()) {
            return false;
        } else {
            return SPUtils.getInstance().getBoolean("biometric_switch" + SPUtils.getInstance().getString("current_userid"), true);
        }
    }


    private void decodedJwt(String token) {
        // A JWT has the form header.payload.signature, so the payload is element 1; for
        // "aaa.bbb.ccc" that is "bbb".
        String[] jwtBody = token.split("\\.");
        if (jwtBody.length > 1) {
            String jwtBodyStr = jwtBody[1];
            if (jwtBodyStr == null) {
                return;
            }
            try {
                byte[] decodeString = Base64.decode(jwtBodyStr.getBytes(), Base64.URL_SAFE);
                String decode = new String(decodeString);

                // Strips bytes before the first "{" and after the last "}" so Gson gets only the
                // JSON object. If there is no brace, substring throws and the catch below ends the
                // method.
                while (!decode.startsWith("{")) {
                    decode = decode.substring(1);
                }
                while (!decode.endsWith("}")) {
                    decode = decode.substring(0, decode.length() - 1);
                }

                mJwtDecoderModel = new Gson().fromJson(decode,
                        new TypeToken<JwtDecoderModel>() {
                        }.getType());

                AppModule.getInstance().jwtDecoderModel = mJwtDecoderModel;

                // The ada, party id and user name are stored only in encrypted form.
                mDbLockInfo.setAda(AESHelper.Encrypt(AppModule.getInstance().jwtDecoderModel.getABONo()));
                mDbLockInfo.setPartyId(AESHelper.Encrypt(mJwtDecoderModel.getPartyId()));
                currentLoginAda = mJwtDecoderModel.getABONo();

                // A name set earlier by setLoginUser takes priority over the token's first name.
                if (TextUtils.isEmpty(mDbLockInfo.getUserName())) {
                    mDbLockInfo.setUserName(AESHelper.Encrypt(mJwtDecoderModel.getFirstname()));
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void lcLoginSuccess() {
        SPUtils.getInstance().put("data_login_ada", AESHelper.Encrypt(currentLoginAda));
        hideLoading();
        AppModule.getInstance().LOGIN_STATUS = 0;
        Map<String, String> resultMap = new WeakHashMap<>();
        resultMap.put("jwtToken", jwtTokenResult);
        resultMap.put("jws", AppModule.getInstance().jws);
        loginSuccess(new Gson().toJson(resultMap));
    }

    public void setLoginFail(String errerCode) {
        loginFail(errerCode);
    }

    /**
     * Builds the JSON failure payload. A non-null ada makes result a map of ada and jws; otherwise
     * result is an empty string, even when jws is given.
     */
    public String getLoginFailResult(String errorCode, String errorMessage, String ada, String jws) {

        LoginHttpResult errorData = new LoginHttpResult();
        errorData.setErrcode(errorCode);
        errorData.setErrmsg(errorMessage);

        if (ada != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("ada", ada);
            resultMap.put("jws", jws);
            errorData.setResult(resultMap);
        } else {
            errorData.setResult("");
        }
        return new Gson().toJson(errorData);
    }

    /**
     * Shortcut for local errors: common error code and no ada or jws.
     */
    private String getLoginFailResult(String errorMessage) {
        return getLoginFailResult(LoginCenterErrcodeEnum.COMMON.getErrcode(), errorMessage, null, null);
    }

    @Override
    public void setLoginUser(LoginInfo.LoginUser loginUser) {
        mDbLockInfo.setUserName(AESHelper.Encrypt(loginUser.getName()));
    }

    /**
     * Resets a visible gesture pad first so the user can try again. Code 0899008 drops the stored
     * binding and reopens biometric setup with the current args. 0899009 saves the current token
     * and reports success. 0899004 reports success with only the token, with no jws. Any other
     * code goes to ShowUserCenter with type 6 for fingerprint accounts or 7 otherwise.
     */
    public void setLoginFail(String errorCode, String errorMessage) {
        //需要重新 输入密码登录的时候这里需要重置view
        if (currentFragment instanceof GestureLoginFragment) {
            ((GestureLoginFragment) currentFragment).resetView();
        }

        hideLoading();
        LogUtils.d(LOG_TAG, errorMessage);
        int type;
        switch (errorCode) {
            case "0899008":
                SQLUtil.createDB().deleteAll(DbLockInfo.class);
                mDbLockInfo.setHasBind(false);
                if (supportFingerprint()) {
                    showFragment(FingerprintSetupFragment.class, args);
                } else {
                    showFragment(GestureSetupFragment.class, args);
                }
                break;
            case "0899009":
                //token 或者jws 刷新
                mDbLockInfo.setJwt(jwtTokenResult);
                db.update(mDbLockInfo);
                Map<String, String> resultMap = new WeakHashMap<>();
                resultMap.put("jwtToken", jwtTokenResult);
                loginSuccess(new Gson().toJson(resultMap));
                break;
            case "0899004":
                Map<String, String> rMap = new WeakHashMap<>();
                rMap.put("jwtToken", jwtTokenResult);
                loginSuccess(new Gson().toJson(rMap));
                break;
            default:
                type = mDbLockInfo.isFingerprint() ? 6 : 7;
                ShowUserCenter showUserCenter = new ShowUserCenter(mContext, getCallBackList(), type, isBindEquipmentFail);
                showUserCenter.setAda(ada);
                showUserCenter.showToastOrDialog(errorCode);
                break;
        }

    }

    /**
     * ShowUserCenter looks up callbacks by position; positions 0 to 2 are left null and 3 to 5
     * hold callBack4 to callBack6.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> list = new ArrayList<>();
        list.add(null);
        list.add(null);
        list.add(null);
        list.add(callBack4);
        list.add(callBack5);
        list.add(callBack6);
        return list;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectHouseFragment gets every result. The web view result goes to LoginByNormalFragment
        // when it is showing; otherwise it came from the bind-phone page opened by
        // loginByJwtSuccess, so the interrupted JWT login continues.
        if (currentFragment instanceof SelectHouseFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
            return;
        } else {
            if (requestCode == LoginByNormalFragment.OPEN_WEBVIEW_TAG) {
                if (currentFragment instanceof LoginByNormalFragment) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                presenter.doNoLoginBing(userTicketResult, AppModule.getInstance().ada);
                showLoading();
            }
        }
    }


    public boolean supportFingerprint() {
        // FingerprintManager only exists from API 23, so older devices always fall back to
        // gesture.
        boolean hasFingerprintApi = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!hasFingerprintApi) {
            return false;
        }
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager == null) {
            return false;
        }
        if (!fingerprintManager.isHardwareDetected()) {
            return false;
        }

        // Device must be secure in order to use fingerprint
        if (keyguardManager == null) {
            return false;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }

        // Device must have at least 1 enrolled fingerprint
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }
}
