/*
 * Runs a login screen that hosts two login fragments in a non-swipeable pager, switched by a radio
 * group, plus a WeChat login entry. Results arrive through LoginPresenter callbacks (the
 * ILoginView methods) and through activity results from the web bind page and the household
 * selection page. Each successful path ends by exchanging a user ticket for a JWT, verifying that
 * JWT against a public key fetched next, and returning a JSON string through setResult before
 * finish. The WeChat flow keeps its state in userInfo, unionId, isBind, the temp* fields and the
 * static loginType. initViews must bind the views before initData builds the pager.
 */
package com.welnodor.logincenter.module.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.adapter.PageFragmentAdapter;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.model.WeChatClickEvent;
import com.welnodor.logincenter.utils.IsInstallUtil;
import com.welnodor.logincenter.utils.JwtUtil;
import com.welnodor.logincenter.utils.NotchScreenUtil;
import com.welnodor.logincenter.utils.SoftKeyBoardListener;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.UUIDUtils;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.widget.AndroidAdjustResizeBugFix;
import com.welnodor.logincenter.widget.FlexibleViewPager;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives presenter replies through ILoginView and handles taps on the pad layout and the WeChat
 * icon.
 */
public class LoginActivity extends BaseActivity implements ILoginView, View.OnClickListener {
    private static final String LOG_TAG = "Login";
    public LinearLayout spareLLayout;
    private LinearLayout wechatLl;
    public LinearLayout padLLayout;
    private View ivPaddingView;
    private View topView;
    private LinearLayout topErrHint;
    private TextView topErrTv;
    private EditText codeED;

    private RadioGroup rgChannel = null;

    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;

    private ImageView amwayIv;
    private ImageView wechatLoginIv;

    private FlexibleViewPager viewPager;

    private PageFragmentAdapter adapter = null;
    /**
     * Static keyboard flag, read by the hide timer so that a keyboard reopened within 300 ms skips
     * the restore.
     */
    private static boolean isOpen;
    private LoginByAdaFragment loginByAdaFragment;
    private LoginByPhoneFragment loginByPhoneFragment;
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these two values.
     */
    public static final int OPEN_WEBVIEW_TAG = 333;
    public static final int OPEN_SELECT_TAG = 334;

    private LoginPresenter mPresenter;
    private String app_id;
    private String app_secret;
    private String app_channel_id;
    private UserInfo userInfo;
    private String unionId;
    /**
     * Read from the "window_show_type" extra; 2 selects the landscape pad layout and any other
     * value the portrait phone layouts.
     */
    private int showType;

    /**
     * Stays 0 and is compared with the pager's current page in onClick; page 0 is the ada
     * fragment.
     */
    private int mIndex = 0;
    /**
     * Static, so its value outlives this activity instance; the WeChat path sets it to 4 and it is
     * written into the success JSON.
     */
    public static int loginType;

    /**
     * Holds the ticket while the invalid-binding dialog is open so callBackWeChatInvalid can bind
     * with it.
     */
    private String tempUserTicket = "";
    @Override
    protected int attachLayoutRes() {
        // Records showType and fixes the orientation before the layout is chosen; for phones,
        // pageThemes 0 picks the default layout and any other value picks the red variant.
        showType = getIntent().getIntExtra("window_show_type", 0);
        if (showType == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            return R.layout.lc_activity_login_pad;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            if (AppModule.getInstance().pageThemes == 0) {
                return R.layout.lc_activity_login_phone;
            } else {
                return R.layout.lc_activity_login_phone_red;
            }


        }


    }

    /**
     * The presenter must exist before getCodeToken runs; that token request answers in
     * getLoginToken. initViewPager comes last because it needs the viewPager found in initViews.
     */
    private void initData() {
        app_id = AppModule.getInstance().app_id;
        app_secret = AppModule.getInstance().app_secret;
        app_channel_id = AppModule.getInstance().app_channel_id;

        mPresenter = new LoginPresenter(this);
        initAppData();
        mPresenter.getCodeToken(app_id, app_secret);

        initViewPager();

    }

    /**
     * Page order is fixed: index 0 is the ada fragment and index 1 is the phone fragment, and the
     * radio listener, changeCurrentItem and onClick rely on it. Scrolling is disabled, so pages
     * change only in code.
     */
    private void initViewPager() {
        loginByAdaFragment = LoginByAdaFragment.newInstance();
        loginByPhoneFragment = LoginByPhoneFragment.newInstance();

        fragmentList.add(loginByAdaFragment);
        fragmentList.add(loginByPhoneFragment);

        adapter = new PageFragmentAdapter(super.getSupportFragmentManager(), fragmentList);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(adapter);

    }

    @Override
    protected void initViews() {
        // Draws under a transparent status bar; on API 23 and later it also asks for dark status
        // bar icons with a fullscreen layout.
        setStatusBarFullTransparent();
        setFitSystemWindow(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        spareLLayout = findViewById(R.id.spare_layout);
        padLLayout = findViewById(R.id.pad_ll);
        padLLayout.setOnClickListener(this);

        topErrHint = findViewById(R.id.top_err_hint);
        topErrTv = findViewById(R.id.tv_login_hint);

        ivPaddingView = findViewById(R.id.iv_padding_view);
        topView = findViewById(R.id.top_view);
        amwayIv = findViewById(R.id.iv_amway_top);

        wechatLl = findViewById(R.id.ll_wechat_outsize);
        wechatLoginIv = findViewById(R.id.iv_wechat_login);
        wechatLoginIv.setOnClickListener(this);
        codeED = findViewById(R.id.ed_wechat_code);

        rgChannel = findViewById(R.id.rg);
        radioButton1 = findViewById(R.id.rdbtn1);
        radioButton2 = findViewById(R.id.rdbtn2);

        viewPager = findViewById(R.id.vpList);

        width = amwayIv.getLayoutParams().width;
        height = amwayIv.getLayoutParams().height;
        // The first radio button shows page 0; any other checked id shows page 1.
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radioButton1.getId()) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);

                }
            }
        });

        //解决ActivityLayout无法响应键盘弹出后重新回到原来的高度
        AndroidAdjustResizeBugFix.assistActivity(this);
        // On show the header image shrinks at once. On hide a 300 ms timer (its 100 ms ticks do
        // nothing) restores the size only if no show arrived meanwhile, so a quick hide and show
        // does not resize twice.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

                keyBoardShowUpdate();
                isOpen = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isOpen = false;

                CountDownTimer countDownTimer = new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (!isOpen) {
                            keyBoardHiddenUpdate();
                        }

                    }
                };
                countDownTimer.start();
            }
        });

        // Runs after every view is bound. Registering here pairs with the unregister in onDestroy;
        // because onDataSynEvent is sticky, a WeChatBackEvent posted earlier is delivered right
        // away.
        initData();
        EventBus.getDefault().register(this);
        boolean isInstall = IsInstallUtil.isWeixinAvilible(getApplication());

        // The WeChat row is shown only when the config enables WeChat and it is installed.
        // isNeetBindWeChat reads this visibility later.
        if (AppModule.getInstance().useWechat && isInstall) {
            wechatLl.setVisibility(View.VISIBLE);
        } else {
            wechatLl.setVisibility(View.GONE);
        }

    }

    int width = 0;
    int height = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Web page results are tried in order: ada, then phone, then user ticket, then any stored
        // userInfo. An ada prefills page 0, a phone prefills page 1, and a ticket logs in as type
        // 4. If every value is empty and userInfo is null, nothing happens and the screen stays
        // open.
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
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    userInfo.setUserTicket(userTicket);
                    userInfo.setLoginType(4);
                    setLoginSuccess(userInfo);
                } else {
                    if (userInfo != null) {
                        setLoginSuccess(userInfo);
                    }
                }
            }
        } else if (requestCode == OPEN_SELECT_TAG) {
            Log.w(LOG_TAG, "双户籍选择页面");

            // The selected user replaces userInfo. The page's bind flag, false when absent, goes
            // straight to the two-argument setLoginSuccess and bypasses isNeetBindWeChat.
            if (resultCode == RESULT_OK) {
                userInfo = data.getParcelableExtra("tag_result_user_info");
                boolean isNeetBinWechat = data.getBooleanExtra(SelectHouseActivity.IS_NEET_BIND_WECHAT_TAG, false);
                setLoginSuccess(userInfo, isNeetBinWechat);
            }
        }
    }

    /**
     * Example: useWechat is true, the WeChat row is GONE and isBind is false, so binding runs
     * first; after that isBind is true and later calls go straight to the JWT step.
     */
    public void setLoginSuccess(UserInfo userInfo) {
        if (isNeetBindWeChat()) {
            setLoginSuccess(userInfo, true);
        } else {
            setLoginSuccess(userInfo, false);
        }
    }

    /**
     * The row is GONE when WeChat is disabled or not installed, or after showTopErr(1) for an
     * unbound WeChat account. isBind makes the bind happen at most once per activity.
     */
    public boolean isNeetBindWeChat() {
        return AppModule.getInstance().useWechat && wechatLl.getVisibility() == View.GONE
                && !isBind;
    }

    /**
     * Success exit: RESULT_OK with the JSON under "login_result_data", then finish.
     */
    public void setLcSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isBind;

    /**
     * The bind path sends the unionId saved by the WeChat flow and sets isBind, but does not store
     * userInfo. The direct path stores it first because getJWTBack and getJWTPublicKeyBack read
     * this.userInfo.
     */
    public void setLoginSuccess(UserInfo userInfo, boolean isNeedBindWeChat) {
        if (isNeedBindWeChat) {
            //需要微信绑定
            mPresenter.bindWeChat(unionId, userInfo.getUserTicket(), false);

            isBind = true;
        } else {
            //直接登录
            this.userInfo = userInfo;
            mPresenter.getJWTByUserTicket(userInfo.getUserTicket());

        }
    }

    /**
     * Failure exit: RESULT_CANCELED with the JSON under the same "login_result_data" key.
     */
    public void setLoginFail(String result) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Serializes a LoginHttpResult with Gson. The result field is a map holding "ada" when ada is
     * non-null, otherwise an empty string; for example ("x", "msg", null) gives errcode "x",
     * errmsg "msg" and result "".
     */
    public String getLoginFailResult(String errcode, String errmsg, String ada) {
        LoginHttpResult<Object> result = new LoginHttpResult<>();
        result.setErrcode(errcode);
        result.setErrmsg(errmsg);

        if (ada != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ada", ada);
            result.setResult(map);
        } else {
            result.setResult("");
        }
        return new Gson().toJson(result);
    }

    /**
     * Uses the COMMON error code with no ada.
     */
    private String getLoginFailResult(String errmsg) {
        return getLoginFailResult(LoginCenterErrcodeEnum.COMMON.getErrcode(), errmsg, null);
    }


    /**
     * app 数据初始化
     */
    private void initAppData() {
        // Keeps one UUID in SPUtils under "tag_uuid", created only when empty and reused on later
        // launches.
        String mUUID = SPUtils.getInstance().getString("tag_uuid");
        if (ObjectUtils.isEmpty((mUUID))) {
            mUUID = UUIDUtils.getUUID();
            SPUtils.getInstance().put("tag_uuid", mUUID);
        }
    }

    /**
     * Requests the code token again with the same credentials; the reply again arrives in
     * getLoginToken.
     */
    public void refReshTokenInfo() {
        mPresenter.getCodeToken(app_id, app_secret);
    }

    /**
     * Tag 0 shows the phone-not-exist message. Any other tag shows the WeChat-not-bound message
     * and hides the WeChat row, which also makes isNeetBindWeChat true when useWechat is set.
     */
    public void showTopErr(int tag) {
        ivPaddingView.setVisibility(View.VISIBLE);
        topErrHint.setVisibility(View.VISIBLE);
        if (tag == 0) {
            topErrTv.setText(R.string.text_login_phone_no_exit);
        } else {
            topErrTv.setText(R.string.lc_text_wechat_no_bind_login);
            wechatLl.setVisibility(View.GONE);
        }
        //状态栏高度
        int statusBarHeight;
        // The top spacer takes the notch height when it is non-zero, else the status bar height;
        // for example, a notch height of 0 falls back to BarUtils.getStatusBarHeight().
        int notchHeight = NotchScreenUtil.getHasNotchSize(mContext);
        // 获取刘海屏高度
        if (notchHeight == 0) {
            statusBarHeight = BarUtils.getStatusBarHeight();
        } else {
            statusBarHeight = notchHeight;
        }

        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.height = statusBarHeight;
        topView.setLayoutParams(lp);
        // Checking radio button 1 also fires the radio listener, which moves the pager to page 0.
        radioButton1.setChecked(true);
    }

    /**
     * Moves the pager and keeps the radio buttons in step; any index other than 1 is treated as
     * page 0. The fragment is prefilled only when str is non-empty.
     */
    public void changeCurrentItem(int index, String str) {

        viewPager.setCurrentItem(index);
        if (index == 1) {
            radioButton2.setChecked(true);

            if (!StringUtils.isEmpty(str)) {
                loginByPhoneFragment.setPhoneNumber(str);
            }

        } else {
            radioButton1.setChecked(true);

            if (!StringUtils.isEmpty(str)) {
                loginByAdaFragment.setAdaCount(str);
            }

        }
    }


    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade after finishing.
        overridePendingTransition(R.anim.hold, R.anim.fade_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On "200" with a token it stores "Bearer " plus the access token, the expiry and the refresh
     * token in SPUtils, and the user type in AppModule. "406" fails the whole login with the
     * parameter error. Any other code is ignored.
     */
    @Override
    public void getLoginToken(String loginTokenCode, AccessTokenInfo tokenInfo) {
        if ("200".equals(loginTokenCode) && tokenInfo != null) {
            //验证凭据成功，拿到token
            SPUtils.getInstance().put("access_token", "Bearer " + tokenInfo.getAccessToken());
            SPUtils.getInstance().put("expire_time", tokenInfo.getExpireTime());
            SPUtils.getInstance().put("refresh_token", tokenInfo.getRefreshToken());
            AppModule.getInstance().userType = tokenInfo.getUserType();

        } else if ("406".equals(loginTokenCode)) {

            setLoginFail(getLoginFailResult(getString(R.string.text_login_param_err)));
        }
    }

    public void keyBoardShowUpdate() {
        ViewGroup.LayoutParams resultViewLayoutParams = amwayIv.getLayoutParams();
        resultViewLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomll);
        resultViewLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_small);
        amwayIv.setLayoutParams(resultViewLayoutParams);
    }

    /**
     * Restores the header size and clears focus on the fragment that the checked radio button
     * belongs to.
     */
    public void keyBoardHiddenUpdate() {
        ViewGroup.LayoutParams resultViewLayoutParams = amwayIv.getLayoutParams();
        resultViewLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomar);
        resultViewLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_nomar);
        amwayIv.setLayoutParams(resultViewLayoutParams);

        if (radioButton1.isChecked()) {
            loginByAdaFragment.clearFocus();
        } else {
            loginByPhoneFragment.clearFocus();
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View view) {
        // A tap on the pad layout calls hiddenCount on the ada fragment when page 0 is showing,
        // otherwise hiddenCountRl on the phone fragment.
        if (view.equals(padLLayout)) {
            if (viewPager.getCurrentItem() == mIndex) {

                loginByAdaFragment.hiddenCount();

            } else {
                loginByPhoneFragment.hiddenCountRl();
            }

        } else if (view.equals(wechatLoginIv)) {
            // Checks the install again at tap time; if installed, loading shows and the click is
            // posted, with the reply expected as a WeChatBackEvent.
            boolean isInstall = IsInstallUtil.isWeixinAvilible(getApplication());

            if (!isInstall) {
                SimpleDiloag.oKDialog(mContext, getString(R.string.lc_text_wechat_no_install),
                        "", getString(R.string.text_dialog_btn_know), null);
            } else {
                showLoading();
                EventBus.getDefault().post(new WeChatClickEvent());
            }
        }
    }

    /**
     * Delivered on the main thread. A non-empty code fetches a user ticket with flag "Y"; an empty
     * code only hides the loading shown by onClick.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(WeChatBackEvent event) {
        if (ObjectUtils.isNotEmpty(event.getCode())) {
            //获取微信用户信息
            showLoading();
            mPresenter.getUserTicketByWechatCode(event.getCode(), "Y");
        } else {
            hideLoading();
        }
    }

    /**
     * On "200" the JWT is copied into the stored userInfo and loading stays up until the public
     * key arrives; any other code shows a toast and fails with the get-key error.
     */
    @Override
    public void getJWTBack(String errcode, String errmsg, UserInfo data) {
        if ("200".equals(errcode)) {
            userInfo.setJwtToken(data.getJwtToken());
            //获取公钥
            mPresenter.getJWTPublicKey();

        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_err);
            //获取JWT凭证
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        }
    }

    /**
     * An empty key fails the login. Otherwise the stored JWT is verified; on success the JSON has
     * errcode "0" and a result map of jwtToken and loginType, and on failure it has the JWT error.
     */
    @Override
    public void getJWTPublicKeyBack(String key) {
        hideLoading();
        if (StringUtils.isEmpty(key)) {
            //获取公钥
            ToastUtils.showToast(R.string.text_get_jwks_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        } else {
            boolean validator = JwtUtil.verifyByPublicKey(userInfo.getJwtToken(), key);
            if (validator) {//校验jwt 通过
                LoginHttpResult<Object> result = new LoginHttpResult<>();
                Map<String, Object> map = new HashMap<>();
                map.put("jwtToken", userInfo.getJwtToken());
                map.put("loginType", loginType);
                result.setResult(map);
                result.setErrcode("0");
                result.setErrmsg("");
                setLcSuccess(new Gson().toJson(result));

            } else {
                setLoginFail(getLoginFailResult(getString(R.string.text_JWT_err)));
            }

        }
    }

    @Override
    public void doWechatLoginByCodeInfo(String errcode, String unionId, LoginInfo info) {

        // With a "200" reply, an empty single ticket means a user list. With a spouse, the list
        // goes to the selection page with the bind flag true. Otherwise the first user is taken,
        // and an account without a bound phone opens the web bind page with flag "Y", type 1 for
        // master and 2 otherwise.
        if ("200".equals(errcode) && info != null) {
            loginType = 4;
            this.unionId = info.getUnionId();
            if (info == null || StringUtils.isEmpty(info.getUserTicket())) {
                ArrayList<LoginInfo.LoginUser> list = (ArrayList<LoginInfo.LoginUser>) info.getUsersInfo();
                if (info.isHasSpouse()) {

                    Log.w(LOG_TAG, "双户籍");
                    AppModule.getInstance().ada = info.getAda();
                    AppModule.getInstance().unionId = this.unionId;
                    Intent intent = new Intent(mContext, SelectHouseActivity.class);
                    intent.putExtra(SelectHouseActivity.USER_LIST_DATA_TAG, list);
                    intent.putExtra(SelectHouseActivity.IS_NEET_BIND_WECHAT_TAG, true);
                    startActivityForResult(intent, OPEN_SELECT_TAG);

                } else {
                    LoginInfo.LoginUser loginUser = list.get(0);
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(loginUser.getUserTicket());

                    if (!loginUser.isBindPhone()) {
                        int type = loginUser.isMaster() ? 1 : 2;
                        WebUtil.openWechatBindAda(this, info.getAda(), type, this.unionId,
                                loginUser.getUserTicket(), "Y", OPEN_WEBVIEW_TAG);
                    } else {
                        setLoginSuccess(userInfo, false);
                    }
                }
            } else {
                // With a single ticket, an active account follows the same bind-or-login choice
                // with flag "N". An inactive one saves its ticket, phone flag, master flag and
                // ada, then asks in a dialog whether to rebind.
                if (info.isActiveStatus()) {
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(info.getUserTicket());

                    if (!info.isBindPhone()) {
                        int type = info.isMaster() ? 1 : 2;
                        WebUtil.openWechatBindAda(this, info.getAda(), type, this.unionId,
                                info.getUserTicket(), "N", OPEN_WEBVIEW_TAG);
                    } else {
                        setLoginSuccess(userInfo, false);
                    }
                } else {
                    this.tempUserTicket = info.getUserTicket();
                    this.tempIsNeedBindPhone = info.isBindPhone();
                    this.tempIsMaster = info.isMaster();
                    this.tempAda = info.getAda();
                    SimpleDiloag.oKCancelDialog(mContext, getString(R.string.text_dialog_title),
                            getString(R.string.lc_text_wechat_bind_invalid),
                            getString(R.string.lc_text_yes), getString(R.string.lc_text_no), false, callBackWeChatInvalid);
                }

            }

        } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(errcode)) {
            // For an unbound WeChat account, the unionId comes from the parameter, not from info,
            // and is kept in AppModule for a later bind.
            showTopErr(1);
            this.unionId = unionId;
            AppModule.getInstance().unionId = this.unionId;
            Log.w(LOG_TAG, "未绑定云服务");
            hideLoading();
        } else {
            hideLoading();
            // Any other code goes to ShowUserCenter with the callback list built below and the ada
            // kept in AppModule.
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, getCallBackList(), 4);
            showUserCenter.setAda(AppModule.getInstance().ada);

            showUserCenter.showToastOrDialog(errcode);
        }

    }

    /**
     * Position 0 fails the login with the expired-member code and the AppModule ada in the result;
     * an empty ada does nothing.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack4 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean multiChoiceFlag) {
            if (0 == position) {
                if (!StringUtils.isEmpty(AppModule.getInstance().ada)) {
                    String result = getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(), getString(R.string.text_ada_time_out_title), AppModule.getInstance().ada);
                    setLoginFail(result);

                }
            }
        }
    };

    /**
     * Positions 0 to 2 hold null and position 3 holds callBack4.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> callBackList = new ArrayList<>();
        callBackList.add(null);
        callBackList.add(null);
        callBackList.add(null);
        callBackList.add(callBack4);
        return callBackList;
    }

    @Override
    public void loginData(String errcode, String errmsg, UserInfo data) {
        loginData(errcode,errmsg,data,false);
    }

    /**
     * If a bound user comes back with no ada, tempAda and tempIsMaster from the inactive-binding
     * branch fill the gaps before the web bind page opens with flag "N". Without binding, the user
     * is tagged type 5 and setLoginSuccess may still bind WeChat first. On failure, data is stored
     * even when it is null.
     */
    @Override
    public void loginData(String errcode, String errmsg, UserInfo data,boolean isBindWechat) {
        if ("200".equals(errcode) && ObjectUtils.isNotEmpty(data)) {
            if (isBindWechat) {
                if (StringUtils.isEmpty(data.getAda())) {
                    data.setAda(tempAda);
                    data.setMaster(tempIsMaster);
                }
                hideLoading();
                setUserInfo(data);
                int type = data.isMaster() ? 1 : 2;
                WebUtil.openWechatBindAda(this, data.getAda(), type, unionId, data.getUserTicket(), "N", OPEN_WEBVIEW_TAG);
            } else {
                data.setLoginType(5);
                setLoginSuccess(data);
            }
        } else {
            hideLoading();
            setUserInfo(data);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);
            if (data != null) {
                showUserCenter.setAda(data.getAda());
            }
            showUserCenter.showToastOrDialog(errcode);
        }
    }

    @Override
    public void regAcount(String errcode, String phone, UserInfo data) {
        // A registration is tagged type 5 and its phone is saved through the presenter. A missing
        // ada stops here with a server error; otherwise a user ticket is requested with the ada
        // and the returned id.
        if ("200".equals(errcode) && ObjectUtils.isNotEmpty((data))) {

            data.setLoginType(5);
            mPresenter.insertOrUpdateDbData(phone, "");

            if (StringUtils.isEmpty(data.getAda())) {
                hideLoading();
                ToastUtils.showToast(R.string.text_server_err);
                Log.w(LOG_TAG, "后台注册接口没有返回ada号，请联系后台同事");
            } else {
                //登录
                mPresenter.getUserTicketByAda(data.getAda(), data.getAmwayId());
            }

        } else {
            hideLoading();
            setUserInfo(data);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);
            showUserCenter.showToastOrDialog(errcode);
        }

    }

    /**
     * Shows loading until the reply arrives in regAcount.
     */
    public void registerAcount(String phone) {
        showLoading();
        this.mPresenter.registerCount(phone);
    }

    /**
     * Set by the inactive-binding branch. tempAda and tempIsMaster fill gaps in loginData, and
     * tempIsNeedBindPhone holds info.isBindPhone().
     */
    private String tempAda = "";
    private boolean tempIsMaster = false;
    private boolean tempIsNeedBindPhone = false;

    private SimpleDiloag.DialogSimpleCallBack callBackWeChatInvalid = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean multiChoiceFlag) {
            // Position 0 confirms the rebind. The third argument is true when the saved account
            // has no bound phone, and the reply is expected in loginData with its bind flag.
            if (0 == position) {
                showLoading();
                mPresenter.bindWeChat(unionId, tempUserTicket, !tempIsNeedBindPhone);
            }
        }
    };

}
