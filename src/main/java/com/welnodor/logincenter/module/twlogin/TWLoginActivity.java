/*
 * Hosts the login screen: it places two login fragments in one container and shows one at a time,
 * and it drives the presenter through a chain of callbacks that ends the activity with a JSON
 * result. Setup starts in initViews, which calls initData to create the presenter, request an
 * access token and add the fragments, and then registers with EventBus (onDestroy unregisters). A
 * login succeeds only after three steps: a user ticket arrives (from the web page, the WeChat
 * event or loginData), setLoginSuccess exchanges it for a JWT in getJWTBack, and
 * getJWTPublicKeyBack checks the JWT's signature. The userInfo field is shared by these steps and
 * holds the user being logged in.
 */
package com.welnodor.logincenter.module.twlogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.utils.JwtUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.SoftKeyBoardListener;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.UUIDUtils;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.widget.AndroidAdjustResizeBugFix;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页
 */
public class TWLoginActivity extends BaseActivity implements TWILoginView, View.OnClickListener {


    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to tell web-page
     * results from the results of the choice page.
     */
    public static final int OPEN_WEBVIEW_TAG = 333;
    public static final int OPEN_SELECT_TAG = 334;
    private static final String LOG_TAG = "Login";

    private TWLoginByPhoneFragment loginByPhoneFragment;
    private TWLoginByAdaFragment loginByAdaFragment;

    /**
     * Static, so it is shared by every instance of this activity; the keyboard-hide timer reads it
     * to see whether the keyboard opened again before the timer ran out.
     */
    private static boolean isOpen;
    /**
     * 当前登录用户信息
     */
    private UserInfo userInfo;
    private String tempUserTicket = "";
    private String tempAda = "";
    private boolean tempIsMaster = false;
    private boolean tempIsNeedBindPhone = false;
    private boolean isBind = false;
    /**
     * 登录类型
     */
    public static int loginType;
    private ImageView amwayIv;
    public LinearLayout padLLayout;
    public LinearLayout spareLLayout;
    private TWLoginPresenter mPresenter;
    private String app_id;
    private String app_secret;
    private String app_channel_id;


    /**
     * showType 2 locks the screen to landscape and uses the pad layout; 1 locks it to portrait;
     * any other value uses the same phone layout but leaves the orientation unlocked.
     */
    @Override
    protected int attachLayoutRes() {
        if (AppModule.getInstance().showType == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return R.layout.lc_activity_login_pad;
        } else if (AppModule.getInstance().showType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return R.layout.lc_activity_login_phone_tw;
        } else {
            return R.layout.lc_activity_login_phone_tw;
        }
    }

    private static final int LINE_REQUEST_CODE = 1000;

    /**
     * The app credentials must be read before the presenter asks for the access token; the answer
     * comes back later in getLoginToken.
     */
    private void initData() {
        app_id = AppModule.getInstance().app_id;
        app_secret = AppModule.getInstance().app_secret;
        app_channel_id = AppModule.getInstance().app_channel_id;
        mPresenter = new TWLoginPresenter(this);
        initAppData();
        mPresenter.getCodeToken(app_id, app_secret);
        initFragment();
    }

    /**
     * Both fragments are added to the same container and the phone fragment is hidden, so the ada
     * fragment is shown first. changeFragment and changeCurrentItem rely on exactly one of the two
     * being hidden.
     */
    private void initFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        loginByAdaFragment = TWLoginByAdaFragment.newInstance();
        loginByPhoneFragment = TWLoginByPhoneFragment.newInstance();
        transaction.add(R.id.center_view_main_rl, loginByPhoneFragment);
        transaction.add(R.id.center_view_main_rl, loginByAdaFragment);
        transaction.hide(loginByPhoneFragment);
        transaction.commit();
    }

    /**
     * Flips whichever fragment is visible. It also clears focus and hides the top error on the
     * fragment being shown, so old input state does not carry over.
     */
    public void changeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        //开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        if (loginByAdaFragment.isHidden()) {
            transaction.hide(loginByPhoneFragment);
            transaction.show(loginByAdaFragment);
            loginByAdaFragment.clearFocus();
            loginByAdaFragment.hiddenTopErr();
        } else {
            transaction.hide(loginByAdaFragment);
            transaction.show(loginByPhoneFragment);
            loginByPhoneFragment.clearFocus();
            loginByPhoneFragment.hiddenTopErr();
        }
        //提交事务
        transaction.commit();
    }

    @Override
    protected void initViews() {
        setStatusBarFullTransparent();
        setFitSystemWindow(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏图标颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        spareLLayout = findViewById(R.id.spare_layout);
        padLLayout = findViewById(R.id.pad_ll);
        padLLayout.setOnClickListener(this);
        amwayIv = findViewById(R.id.iv_amway_top);
        // 修复软键盘遮挡页面
        AndroidAdjustResizeBugFix.assistActivity(this);
        // The hide callback waits 300 ms before restoring the image. If the keyboard opens again
        // within that time, isOpen is true again and onFinish skips the restore, so the layout
        // does not jump back and forth.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyBoardShowUpdate();
                isOpen = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isOpen = false;
                new CountDownTimer(300, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (!isOpen) {
                            keyBoardHiddenUpdate();
                        }
                    }
                }.start();
            }
        });

        // Runs after the views are found, because initData adds fragments into the layout's
        // container.
        initData();

        // The WeChat subscription is sticky, so an event posted before this line is still
        // delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web page may return one of three values, checked in this order: an ada account fills
        // in the ada form, a phone number fills in the phone form, and a user ticket logs in at
        // once with login type 4. With none of these, a userInfo held from earlier is logged in;
        // otherwise only the ada password is cleared.
        if (requestCode == OPEN_WEBVIEW_TAG) {
            if (resultCode == RESULT_OK) {
                String ada = null;
                String phone = null;
                String userTicket = null;
                if (data != null) {
                    ada = data.getStringExtra("tag_web_result_ada");
                    phone = data.getStringExtra("tag_web_result_phone");
                    userTicket = data.getStringExtra("tag_web_result_user_ticket");
                }
                if (!StringUtils.isEmpty(ada)) {
                    changeCurrentItem(0, ada);
                } else if (!StringUtils.isEmpty(phone)) {
                    changeCurrentItem(1, phone);
                } else if (!StringUtils.isEmpty(userTicket)) {
                    // 赋予登录返回UserInfo
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    userInfo.setUserTicket(userTicket);
                    userInfo.setLoginType(4);
                    setLoginSuccess(userInfo);
                } else if (userInfo != null) { // 官网返回或不处理
                    setLoginSuccess(userInfo);
                } else {
                    loginByAdaFragment.cleanPassword();
                }
            }
        }
        // The chosen user from the choice page replaces userInfo and goes straight into the JWT
        // exchange.
        if (requestCode == OPEN_SELECT_TAG) {
            LogUtils.w(LOG_TAG, "双户籍选择页面");
            if (resultCode == RESULT_OK) {
                UserInfo resultInfo = data.getParcelableExtra("tag_result_user_info");
                userInfo = resultInfo;
                setLoginSuccess(resultInfo, false);
            }
        }
    }

    public void setLoginSuccess(UserInfo value) {
        setLoginSuccess(value, false);
    }

    /**
     * 返回登录成功结果并关闭页面
     */
    public void setLcSuccess(String data) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts the asynchronous JWT exchange; isMast is ignored. The loading indicator stays on
     * until getJWTBack fails or getJWTPublicKeyBack runs.
     */
    public void setLoginSuccess(UserInfo value, boolean isMast) {
        showLoading();
        userInfo = value;
        mPresenter.getJWTByUserTicket(value.getUserTicket());
    }

    /**
     * Ends the activity with RESULT_CANCELED; the error JSON travels under the same
     * "login_result_data" key that setLcSuccess uses for success.
     */
    public void setLoginFail(String value) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", value);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Serialises a LoginHttpResult with Gson. The result is a map such as {"ada": "<value>"} when
     * ada is non-null, and an empty string otherwise.
     */
    public String getLoginFailResult(String errcode, String errmsg, String ada) {
        LoginHttpResult<Object> httpResult = new LoginHttpResult<>();
        httpResult.setErrcode(errcode);
        httpResult.setErrmsg(errmsg);
        if (ada != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ada", ada);
            httpResult.setResult(map);
        } else {
            httpResult.setResult("");
        }
        return new Gson().toJson(httpResult);
    }

    /**
     * Shortcut for errors with no ada, using the COMMON error code.
     */
    private String getLoginFailResult(String errmsg) {
        return getLoginFailResult(LoginCenterErrcodeEnum.COMMON.getErrcode(), errmsg, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化，获取设备标志 tag_uuid
     */
    private void initAppData() {
        // 设备id在未登录情况下,手动生成uuid作为设备标识,并在本地保存相关信息,供登录流程区分流程及查询使用
        // 唯一标识 1次生成,不可更改
        if (ObjectUtils.isEmpty(SPUtils.getInstance().getString("tag_uuid"))) {
            String uuid = UUIDUtils.getUUID();
            SPUtils.getInstance().put("tag_uuid", uuid);
        }
    }


    public void refReshTokenInfo() {
        mPresenter.getCodeToken(app_id, app_secret);
    }


    /**
     * value 1 selects the phone fragment and any other value selects the ada fragment. The ada
     * fragment is hidden exactly when the phone fragment is showing, so it toggles only on a
     * mismatch. For example, value 1 with the ada fragment visible gives true != false, so it
     * switches; value 1 with the phone fragment visible gives true != true, so it does not. An
     * empty count switches the fragment without filling in a field.
     */
    public void changeCurrentItem(int value, String count) {
        if ((value == 1) != loginByAdaFragment.isHidden()) {
            changeFragment();
        }
        if (value == 1) {
            if (!StringUtils.isEmpty(count)) {
                loginByPhoneFragment.setPhoneNumber(count);
            }
        } else {
            if (!StringUtils.isEmpty(count)) {
                loginByAdaFragment.setAdaCount(count);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On "200" with a token, it stores the token with a "Bearer " prefix, together with its expiry
     * and refresh token, in SPUtils. "406" closes the page with a parameter error. Any other code
     * changes nothing.
     */
    @Override
    public void getLoginToken(String code, AccessTokenInfo accessTokenInfo) {
        if ("200".equals(code) && accessTokenInfo != null) {
            SPUtils.getInstance().put("access_token", "Bearer " + accessTokenInfo.getAccessToken());
            SPUtils.getInstance().put("expire_time", accessTokenInfo.getExpireTime());
            SPUtils.getInstance().put("refresh_token", accessTokenInfo.getRefreshToken());

            AppModule.getInstance().userType = accessTokenInfo.getUserType();
        } else if ("406".equals(code)){
            // 参数错误
            setLoginFail(getLoginFailResult(getString(R.string.text_login_param_err)));
        }
    }

    /**
     * 软键盘弹出界面调整
     */
    public void keyBoardShowUpdate() {
        // Shrinks the image while the keyboard is open; keyBoardHiddenUpdate restores the normal
        // size.
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomll);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_small);
        amwayIv.setLayoutParams(layoutParams);
    }

    /**
     * 软键盘收起 界面调整
     */
    public void keyBoardHiddenUpdate() {
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomar);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_nomar);
        amwayIv.setLayoutParams(layoutParams);
    }

    public void setUserInfo(UserInfo value) {
        this.userInfo = value;
    }

    @Override
    public void onClick(View v) {
        // Calls the hide method on whichever fragment is visible now.
        if (v.equals(padLLayout)) {
            if (loginByAdaFragment.isVisible()) {
                loginByAdaFragment.hiddenCount();
            } else {
                loginByPhoneFragment.hiddenCountRl();
            }
        }
    }


    @Override
    public void doWechatLoginByCodeInfo(String code, String msg, LoginInfo loginInfo) {

    }

    /**
     * 接收微信code 请求UserTicket
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(WeChatBackEvent event) {
        // A non-empty WeChat code asks for a user ticket. The presenter is passed the extra
        // argument "Y" each time.
        if (ObjectUtils.isNotEmpty(event.getCode())) {
            showLoading();
            mPresenter.getUserTicketByWechatCode(event.getCode(), "Y");
        } else {
            hideLoading();
        }
    }

    @Override
    public void getJWTBack(String code, String msg, UserInfo userInfo) {
        // The JWT is copied into the userInfo field set by setLoginSuccess, not into the
        // callback's parameter, because getJWTPublicKeyBack reads the field.
        if ("200".equals(code)) {
            this.userInfo.setJwtToken(userInfo.getJwtToken());
            mPresenter.getJWTPublicKey();
        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        }
    }

    @Override
    public void getJWTPublicKeyBack(String publicKey) {
        // 验证JWT
        hideLoading();
        if (StringUtils.isEmpty(publicKey)) {
            ToastUtils.showToast(R.string.text_get_jwks_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        } else {
            // JwtUtil checks the stored JWT against the public key. Only a passing check returns
            // success, and that success carries the token and loginType with errcode "0".
            boolean checkSign = JwtUtil.verifyByPublicKey(userInfo.getJwtToken(), publicKey);

            if (checkSign) {
                LoginHttpResult<Map<String, Object>> result = new LoginHttpResult<>();
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("jwtToken", userInfo.getJwtToken());
                dataMap.put("loginType", loginType);
                result.setResult(dataMap);
                result.setErrcode("0");
                result.setErrmsg("");
                setLcSuccess(new Gson().toJson(result));
            } else {
                setLoginFail(getLoginFailResult(getString(R.string.text_JWT_err)));
            }
        }
    }

    @Override
    public void getSSOTokenBack(String code, String url, String token) {
        hideLoading();
        // Only code "200" opens the renewal web page with the URL and token; any other code just
        // hides the loading indicator.
        if ("200".equals(code)) {
            WebUtil.openLateRenewal(this, url, token);
        }
    }

    @Override
    public void loginData(String code, String msg, UserInfo userInfo) {
        loginData(code, msg, userInfo, false);
    }

    /**
     * A successful ticket is marked login type 5 and passed into the JWT exchange. On failure the
     * user is still stored, and ShowUserCenter in mode 4 only shows a prompt for the code, with
     * the ada number when a user is present.
     */
    @Override
    public void loginData(String code, String msg, UserInfo userInfo, boolean doSecondRequestToken) {
        hideLoading();
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userInfo)) {
            userInfo.setLoginType(5);
            setLoginSuccess(userInfo);
        } else {
            hideLoading();
            setUserInfo(userInfo);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);   //转换成用户中心，只弹出提示，不处理数据
            if (userInfo != null) {
                showUserCenter.setAda(userInfo.getAda());
            }
            showUserCenter.showToastOrDialog(code);
        }
    }

    @Override
    public void regAcount(String code, String msg, UserInfo userInfo) {
        // On success with a returned ada, the chain goes on by asking for a user ticket from the
        // ada and amway id. Without an ada it stops with a server-error toast and the loading
        // indicator hidden. msg is what gets passed to insertOrUpdateDbData.
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userInfo)) {
            userInfo.setLoginType(5);
            mPresenter.insertOrUpdateDbData(msg, "");
            if (StringUtils.isEmpty(userInfo.getAda())) {
                hideLoading();
                ToastUtils.showToast(R.string.text_server_err);
                LogUtils.w(LOG_TAG, "后台注册接口没有返回ada号，请联系后台同事");
            } else {
                mPresenter.getUserTicketByAda(userInfo.getAda(), userInfo.getAmwayId());
            }
        } else {
            hideLoading();
            setUserInfo(userInfo);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);  //转换成用户中心，只弹出提示，不处理数据
            showUserCenter.showToastOrDialog(code);
        }
    }

    /**
     * Shows the loading indicator until getSSOTokenBack hides it.
     */
    public void getSSOToken(String jwtToken) {
        showLoading();
        mPresenter.getSSOToken(jwtToken);
    }

    public void registerAcount(String phone) {
        showLoading();
        mPresenter.registerCount(phone);
    }
}
