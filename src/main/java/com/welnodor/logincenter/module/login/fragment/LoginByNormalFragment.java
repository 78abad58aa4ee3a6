/*
 * Runs the login screen: a non-swipeable two-page pager (page 0 account login by ada, page 1 phone
 * login) kept in step with a radio group, plus a WeChat login entry whose visibility depends on
 * configuration and on the WeChat package being installed. Setup requests an app access token
 * through LoginNormalPresenter, and the presenter answers through the ILoginNormalView callbacks
 * implemented here. A login normally moves from a user ticket to doNoLoginBing, then getJWTBack,
 * then getJWTPublicKeyBack; there the JWT is verified and a JSON result is posted as an event.
 * WeChat logins add web bind pages and a house-selection page, whose results come back through
 * onActivityResult or sticky EventBus events. Fields such as userInfo, unionId, isWeChatClick,
 * isNeedWeChatBind and the temp values carry state between these asynchronous callbacks, so they
 * must be set before the matching callback arrives.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.adapter.PageFragmentAdapter;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.JwtDecoderModel;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.model.WeChatClickEvent;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.module.login.presenter.LoginNormalPresenter;
import com.welnodor.logincenter.module.login.view.ILoginNormalView;
import com.welnodor.logincenter.utils.CheckApkExist;
import com.welnodor.logincenter.utils.JwtUtil;
import com.welnodor.logincenter.utils.LogUtils;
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
 * 统一登录界面
 */
public class LoginByNormalFragment extends BaseLoginFragment implements ILoginNormalView, View.OnClickListener {

    /**
     * Tag passed to LogUtils for the warnings written by this fragment.
     */
    private static final String LOG_TAG = "LoginByNormalFragmet";

    private RadioGroup rgChannel = null;
    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;
    private FlexibleViewPager viewPager;
    private LoginByAdaFragment loginByAdaFragment;
    private LoginByPhoneFragment loginByPhoneFragment;
    private PageFragmentAdapter adapter = null;
    /**
     * Child pages in pager order. Index 0 is the ada page and index 1 the phone page, and the
     * radio, click and result handlers all rely on this order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The three app credentials are copied from AppModule in initData, and refReshTokenInfo reuses
     * them for a new token request.
     */
    private String app_id;
    private String app_secret;
    private String app_channel_id;
    private LoginNormalPresenter mPresenter;

    private View ivPaddingView;

    /**
     * Stays 0. onClick compares the current page with it to pick which child page's hide method
     * runs.
     */
    private int mIndex = 0;
    private ImageView ivClose;
    private ImageView amwayIv;
    public LinearLayout padLLayout;
    public LinearLayout spareLLayout;
    /**
     * 微信登录
     */
    private LinearLayout wechatLl;
    private ImageView wechatLoginIv;
    /**
     * WeChat union id taken from login responses. It is later passed to bindWeChat and to the bind
     * web page.
     */
    private String unionId;
    private EditText codeED;
    private LoginInfo.LoginUser mUser;
    /**
     * Set to 4 after a successful WeChat code login and copied into the final JSON result. Being
     * static, it is shared by every instance and outlives this fragment.
     */
    public static int loginType;
    /**
     * Soft keyboard state read by the delayed hide check in initViews. It is static, so all
     * instances share it.
     */
    private static boolean isOpen;

    /**
     * 顶部错误提示
     */
    private TextView topErrTv;

    private View topView;

    /**
     * Layout selector read from AppModule; the value 2 chooses the pad layout.
     */
    private int showType;
    /**
     * User being logged in. getJWTBack and getJWTPublicKeyBack write to and read from it, so it
     * must be assigned before the presenter answers.
     */
    private UserInfo userInfo;

    /**
     * Request code for the WeChat bind web page. onActivityResult reads the ada, phone or ticket
     * it returns.
     */
    public static final int OPEN_WEBVIEW_TAG = 333;
    /**
     * Request code that onActivityResult treats as the house-selection result.
     */
    public static final int OPEN_SELECT_TAG = 334;

    /**
     * Creates an instance with no arguments, so initData keeps the default first page unless
     * arguments are supplied later.
     */
    public static LoginByNormalFragment newInstance() {
        return new LoginByNormalFragment();
    }

    /**
     * The pad layout (showType 2) wins over the theme. Otherwise a pageThemes value of 0 selects
     * the blue phone layout and any other value the red one.
     */
    @Override
    protected int attachLayoutRes() {
        showType = AppModule.getInstance().showType;
        if (showType == 2) {
            return R.layout.lc_activity_login_pad;
        }
        int pageTheme = AppModule.getInstance().pageThemes;
        if (pageTheme == 0) {
            // 蓝色皮肤
            return R.layout.lc_activity_login_phone;
        } else {
            // 红色皮肤
            return R.layout.lc_activity_login_phone_red;
        }
    }

    /**
     * Called from initViews after the views are bound. The presenter must exist before the token
     * request, and the pager is built last because its initial selection goes through the radio
     * buttons.
     */
    private void initData() {

        // The "showPage" argument is only read while showPage is still 0, so a page already chosen
        // on this instance is kept when the view is rebuilt.
        if (null != getArguments() && 0 == showPage) {
            // 显示界面为0时
            showPage = getArguments().getInt("showPage") ;
        }

        app_id = AppModule.getInstance().app_id;
        app_secret = AppModule.getInstance().app_secret;
        app_channel_id = AppModule.getInstance().app_channel_id;

        mPresenter = new LoginNormalPresenter(this);
        initAppData();
        // Asynchronous request; the reply arrives in getLoginToken.
        mPresenter.getCodeToken(app_id, app_secret);
        initViewPager();
    }


    /**
     * ViewPager 初始化
     */
    private void initViewPager() {

        // Adding the pages in this order fixes their indexes as 0 for the ada page and 1 for the
        // phone page.
        loginByAdaFragment = LoginByAdaFragment.newInstance();
        loginByPhoneFragment = LoginByPhoneFragment.newInstance();
        fragmentList.add(loginByAdaFragment);
        fragmentList.add(loginByPhoneFragment);

        adapter = new PageFragmentAdapter(getChildFragmentManager(), fragmentList);
        // Swiping is off, so the page changes only through the radio group or changeCurrentItem.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps showPage equal to the visible page, so a rebuilt view reopens on the same
                // page.
                showPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Checking a radio button fires the rgChannel listener, which moves the pager. For
        // example, showPage 1 checks radioButton2 and the pager shows the phone page.
        swicthViewPagerCurrentIndex(showPage);
    }


    @Override
    protected void initViews() {
        spareLLayout = mRootView.findViewById(R.id.spare_layout);

        padLLayout = findViewById(R.id.pad_ll);
        padLLayout.setOnClickListener(this);

        ivClose = findViewById(R.id.iv_close_view);
        ivClose.setOnClickListener(this);

        topErrTv = findViewById(R.id.tv_login_hint);
        topView = findViewById(R.id.top_view);

        amwayIv = findViewById(R.id.iv_amway_top);
        wechatLl = findViewById(R.id.ll_wechat_outsize);
        wechatLoginIv = findViewById(R.id.iv_wechat_login);
        codeED = findViewById(R.id.ed_wechat_code);
        wechatLoginIv.setOnClickListener(this);

        rgChannel = findViewById(R.id.rg);
        radioButton1 = findViewById(R.id.rdbtn1);
        radioButton2 = findViewById(R.id.rdbtn2);
        viewPager = findViewById(R.id.vpList);

        // showCloseButton checks radioButton1 before the rgChannel listener is attached below, so
        // this check does not move the pager.
        if (AppModule.getInstance().showCloseButton) {
            showCloseButton();
        }
        // Stores the banner image's inflated layout size in the width and height fields.
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        width = layoutParams.width;
        height = layoutParams.height;
        // Any checked id other than radioButton1's maps to page 1.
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

        AndroidAdjustResizeBugFix.assistActivity(activity);

        // The banner image shrinks while the keyboard is open and is restored when it closes.
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyBoardShowUpdate();
                isOpen = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isOpen = false;
                // Debounces the hide. isOpen is rechecked after 300 ms, so if the keyboard reopens
                // within that time, for example when focus moves between fields, the banner stays
                // small. The 100 ms ticks do nothing.
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long l) {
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
        // Runs after all views are found, because building the pager needs viewPager and the radio
        // buttons.
        initData();
        // Subscribes the two sticky handlers below. Sticky events posted before this registration
        // are delivered on registering.
        EventBus.getDefault().register(this);

        // The WeChat entry is shown only when the config flag is on and the WeChat package is
        // installed. INVISIBLE keeps its space, while the unbound-account path uses GONE, which
        // isNeetBindWeChat tests for.
        boolean isWechatExist = CheckApkExist.checkApkExist(activity, "com.tencent.mm");
        if (AppModule.getInstance().useWechat && isWechatExist) {
            wechatLl.setVisibility(View.VISIBLE);
        } else {
            wechatLl.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result hides the loading indicator first, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            hideLoading();
        }

        // While a WeChat button click is pending, activity results are ignored and onDataSynEvent
        // drives the flow.
        if (isWeChatClick) {
            return;
        }

        if (OPEN_WEBVIEW_TAG == requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                String ada = null;
                String phone = null;
                String userTicket = null;
                if (null != data) {
                    // 返回的用户ada
                    ada = data.getStringExtra("tag_web_result_ada");
                    // 返回的手机号
                    phone = data.getStringExtra("tag_web_result_phone");
                    // 返回的 userTicket
                    userTicket = data.getStringExtra("tag_web_result_user_ticket");
                }
                // The first non-empty extra wins in the order ada, phone, user ticket. For
                // example, if both ada and phone come back, the ada page is filled and the phone
                // is ignored. If none is present, an existing userInfo finishes the login.
                if (!StringUtils.isEmpty(ada)) {
                    // 显示 ada 登录页面，并将返回的ada信息填充到ADA登录界面
                    changeCurrentItem(0, ada);
                    // 清除密码
                    loginByAdaFragment.cleanPassword();
                } else if (!StringUtils.isEmpty(phone)) {
                    // 切换到手机号登录界面，并设置手机号
                    changeCurrentItem(1, phone);
                } else if (!StringUtils.isEmpty(userTicket)) {
                    // 微信登录流程
                    if (null == userInfo) {
                        userInfo = new UserInfo();
                    }
                    // Login type 4 marks WeChat logins in this class; account and phone logins use
                    // 5.
                    userInfo.setUserTicket(userTicket);
                    userInfo.setLoginType(4);
                    // The one-argument setLoginSuccess consumes isNeedWeChatBind. If it is set, a
                    // WeChat bind starts instead of the token step.
                    setLoginSuccess(userInfo);
                } else if (null != userInfo) {
                    setLoginSuccess(userInfo);
                }
            }
        } else if (OPEN_SELECT_TAG == requestCode) {
            // 进入选择房子界面，设置回调数据
            LogUtils.w(LOG_TAG, "\u53cc\u6237\u7c4d\u9009\u62e9\u9875\u9762");
            if (resultCode == Activity.RESULT_OK) {
                // Wraps the result in the event shape that selectHouseResultEven expects, so the
                // event path and this direct path share one handler.
                LoginEven<Intent> loginEven = new LoginEven("selectHouseResult", data);
                selectHouseResultEven(loginEven);
            }
        }
    }

    /**
     * Main-thread sticky subscriber, also called directly from onActivityResult. Only the
     * "selectHouseResult" method is handled, and nothing runs once the fragment is detached. The
     * bind flag defaults to false when the extra is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void selectHouseResultEven(LoginEven loginEven) {
        if (getActivity() == null) {
            return;
        }
        switch (loginEven.getMethod()) {
            case "selectHouseResult":
                Intent data = (Intent) loginEven.getData();
                UserInfo userInfo = data.getParcelableExtra("tag_result_user_info");
                setLoginSuccess(userInfo, data.getBooleanExtra(SelectHouseFragment.IS_NEET_BIND_WECHAT_TAG, false));
                break;
            default:
                break;
        }
    }



    /**
     * 登录成功回调
     *
     * @param userInfo 回传参数
     */
    public void setLoginSuccess(UserInfo userInfo) {
        // The bind flag is cleared before use, so a second success call in a row completes the
        // login normally.
        if (isNeedWeChatBind) {
            isNeedWeChatBind = false;
            setLoginSuccess(userInfo, true);
        } else {
            setLoginSuccess(userInfo, false);
        }
    }

    public boolean isNeetBindWeChat() {
        // True only when WeChat is enabled, the entry was hidden with GONE (the unbound-account
        // branch does this), and no bind has been started in this fragment.
        return AppModule.getInstance().useWechat && wechatLl.getVisibility() == View.GONE && !isBind;
    }

    /**
     * lc 登录成功回调
     *
     * @param lcUserInfo 回传参数
     */
    public void setLcSuccess(String lcUserInfo) {
        // Reports the final success by posting a "normalLoginSuccess" event that carries the JSON
        // result string.
        LoginEven<String> loginEven = new LoginEven("normalLoginSuccess", lcUserInfo);
        postEven(loginEven);
    }

    /**
     * 登录成功回调
     *
     * @param userInfo 回传参数
     */
    public void setLoginSuccess(UserInfo userInfo, boolean isBindWeChat) {
        // When binding, bindWeChat is called with the stored unionId and this user's ticket, and
        // isBind is set. It returns without storing userInfo, because the presenter's later
        // callback continues the flow.
        if (isBindWeChat) {
            // 需要绑定
            isNeedWeChatBind = false;
            mPresenter.bindWeChat(unionId, userInfo.getUserTicket(), false);
            isBind = true;
            return;
        }
        // Must be stored before the presenter call, since getJWTBack writes the returned tokens
        // into this field.
        this.userInfo = userInfo;
        // 通知登录成功
        mPresenter.doNoLoginBing(userInfo.getUserTicket(), AppModule.getInstance().ada);
    }


    /**
     * 登录失败回调
     *
     * @param msg 回传参数
     */
    public void setLoginFail(String msg) {
        // Reports failure by posting a "setLoginFail" event. Callers pass the JSON built by
        // getLoginFailResult.
        LoginEven<String> loginEven = new LoginEven("setLoginFail", msg);
        postEven(loginEven);
        Intent intent = new Intent();
        intent.putExtra("login_result_data", msg);
    }

    /**
     * Serializes a LoginHttpResult with Gson. A non-null ada gives a map result holding ada and
     * jws (jws may be null); a null ada gives an empty-string result. For example, errmsg "m" with
     * no ada produces result "" alongside the given errcode and "m".
     */
    public String getLoginFailResult(String errcode, String errmsg, String ada, String jws) {
        LoginHttpResult result = new LoginHttpResult();
        result.setErrcode(errcode);
        result.setErrmsg(errmsg);
        if (ada != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ada", ada);
            map.put("jws", jws);
            result.setResult(map);
        } else {
            result.setResult("");
        }
        return new Gson().toJson(result);
    }

    private String getLoginFailResult(String errmsg) {
        // Shorthand that uses the COMMON error code and no ada.
        return getLoginFailResult(LoginCenterErrcodeEnum.COMMON.getErrcode(), errmsg, null, null);
    }

    /**
     * 初始化登录sdk 识别码
     */
    private void initAppData() {
        // A UUID is generated only when none is stored, so the same identifier persists through
        // SPUtils across launches.
        boolean isEmpty = ObjectUtils.isEmpty(SPUtils.getInstance().getString("tag_uuid"));
        if (isEmpty) {
            String uuid = UUIDUtils.getUUID();
            SPUtils.getInstance().put("tag_uuid", uuid);
        }
    }


    public void refReshTokenInfo() {
        // Requests a fresh token with the stored credentials; the reply arrives in getLoginToken.
        mPresenter.getCodeToken(app_id, app_secret);
    }

    /**
     * 初始化顶部View的高度
     */
    private void initTopView(boolean isChecked) {
        // On Android 10 and later a fixed 105 pixels is used. Earlier versions use the notch size,
        // or the status bar height when the notch size is 0.
        int height = NotchScreenUtil.getHasNotchSize(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 适配Android 10
            height = 105;
        } else if (height == 0) {
            // 适配老系统 使用原来的适配方法
            height = BarUtils.getStatusBarHeight();
        }

        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        layoutParams.height = height;
        topView.setLayoutParams(layoutParams);

        // Passing true also selects the ada radio button.
        if (isChecked) {
            radioButton1.setChecked(true);
        }
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseButton() {
        initTopView(true);
        ivClose.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTopErr(int errCode) {

        // errCode 0 hides the top hint and shows a dialog, naming appName when it is set. Any
        // other value shows the WeChat-not-bound hint in the top bar.
        if (errCode == 0) {
            topErrTv.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(AppModule.getInstance().appName)) {
                String msg = String.format(getText(R.string.text_login_phone_no_exit).toString(), AppModule.getInstance().appName);
                SimpleDiloag.oKDialog(getContext(), "", msg, getContext().getString(R.string.text_dialog_btn_know), null);
            } else {
                SimpleDiloag.oKDialog(getContext(), "", getContext().getString(R.string.text_login_phone_no_exit_no_appnama), getContext().getString(R.string.text_dialog_btn_know), null);
            }
        } else {
            topErrTv.setVisibility(View.VISIBLE);
            topErrTv.setText(getText(R.string.lc_text_wechat_no_bind_login));
        }

        // 不显示关闭按钮时候，不需要初始化系统栏
        if (!AppModule.getInstance().showCloseButton) {
            // With the close button disabled by config, the top view is sized without touching the
            // radio selection.
            ivClose.setVisibility(View.GONE);
            initTopView(false);
        }
    }

    /**
     * 切换显示的 ViewPager 显示页面
     *
     * @param index 页面下标
     * @param data  填充的账号或手机号
     */
    public void changeCurrentItem(int index, String data) {
        // Index 1 selects the phone page and fills in the phone number; any other index selects
        // the ada page and fills in the account. Empty data only switches the page.
        viewPager.setCurrentItem(index);
        if (index == 1) {
            radioButton2.setChecked(true);
            // 手机号码
            if (!StringUtils.isEmpty(data)) {
                loginByPhoneFragment.setPhoneNumber(data);
            }
        } else {
            radioButton1.setChecked(true);
            if (!StringUtils.isEmpty(data)) {
                loginByAdaFragment.setAdaCount(data);
            }
        }
    }

    /**
     * 获取sdk 识别码
     *
     * @param code code
     */
    @Override
    public void getLoginToken(String code, AccessTokenInfo accessTokenInfo) {
        // A "200" code with a token stores the token with a "Bearer " prefix, its expiry and the
        // refresh token in SPUtils, and stores the user type in AppModule. "406" is reported as a
        // parameter error, and other codes are ignored.
        if ("200".equals(code) && accessTokenInfo != null) {
            SPUtils.getInstance().put("access_token", "Bearer " + accessTokenInfo.getAccessToken());
            SPUtils.getInstance().put("expire_time", accessTokenInfo.getExpireTime());
            SPUtils.getInstance().put("refresh_token", accessTokenInfo.getRefreshToken());
            AppModule.getInstance().userType = accessTokenInfo.getUserType();
        } else if ("406".equals(code)) {
            setLoginFail(getLoginFailResult(getString(R.string.text_login_param_err)));
        }
    }

    public void keyBoardShowUpdate() {
        // Applies the smaller keyboard-open banner size from dimension resources.
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomll);
        layoutParams.width = activity.getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_small);
        amwayIv.setLayoutParams(layoutParams); // 使设置好的布局参数应用到控件上
    }

    public void keyBoardHiddenUpdate() {
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.iv_amway_height_nomar);
        layoutParams.width = activity.getResources().getDimensionPixelOffset(R.dimen.iv_amway_width_nomar);
        amwayIv.setLayoutParams(layoutParams); // 使设置好的布局参数应用到控件上
        // After restoring the banner size, clears focus on whichever page the radio group shows.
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
        // A tap on the pad area hides a popup on the current page: the ada page when the pager
        // sits at mIndex (0), the phone page otherwise.
        if (view.equals(padLLayout)) {
            if (viewPager.getCurrentItem() == mIndex) {
                loginByAdaFragment.hiddenCount();
            } else {
                loginByPhoneFragment.hiddenCountRl();
            }
        } else if (view.equals(ivClose)) {
            getActivity().finish();
        } else if (view.equals(wechatLoginIv)) {
            // The visible page's policy checkbox must be ticked before WeChat login starts;
            // otherwise a toast is shown.
            if (viewPager.getCurrentItem() == 0) {
                if (loginByAdaFragment != null && !loginByAdaFragment.getVolicyCheckBoxStatus()) {
                    ToastUtils.showToast(getString(R.string.text__policy_hint));
                    return;
                }
            }
            if (viewPager.getCurrentItem() == 1) {
                if (loginByPhoneFragment != null && !loginByPhoneFragment.getVolicyCheckBoxStatus()) {
                    ToastUtils.showToast(getString(R.string.text__policy_hint));
                    return;
                }
            }

            // Installation is checked again at click time, because the app may have been removed
            // since initViews.
            boolean isWechatExist = CheckApkExist.checkApkExist(activity, "com.tencent.mm");
            if (!isWechatExist) {
                SimpleDiloag.oKDialog(activity, getString(R.string.lc_text_wechat_no_install), "", getString(R.string.text_dialog_btn_know), null);
            } else {
                showLoading();
                // Set before posting, so onDataSynEvent accepts the reply and onActivityResult
                // ignores results in the meantime.
                isWeChatClick = true;
                EventBus.getDefault().post(new WeChatClickEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataSynEvent(WeChatBackEvent loginEven) {
        // A sticky WeChatBackEvent without a pending click is dropped. Clearing the flag means a
        // redelivered sticky event is ignored too.
        if (!isWeChatClick) {
            return;
        }
        isWeChatClick = false;
        // 微信返回 code 后调用接口获取 userTicket
        if (ObjectUtils.isNotEmpty(loginEven.getCode())) {
            // A non-empty code is exchanged for login info, and the reply arrives in
            // doWechatLoginByCodeInfo. An empty code, as on cancel, only hides the loading
            // indicator.
            showLoading();
            mPresenter.getUserTicketByWechatCode(loginEven.getCode(), "Y");
        } else {
            hideLoading();
        }

    }

    @Override
    public void getJWTBack(String code, String errmsg, UserInfo userInfo) {
        // On "200" the returned JWT and JWS are copied into the stored userInfo, then the public
        // key is requested. Any other code shows a busy toast and reports failure.
        if ("200".equals(code)) {
            this.userInfo.setJwtToken(userInfo.getJwtToken());
            this.userInfo.setJws(userInfo.getJws());
            mPresenter.getJWTPublicKey();
        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_busy_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        }
    }

    @Override
    public void getJWTPublicKeyBack(String jwtPublicKey) {
        hideLoading();
        // An empty key and a failed signature check both report failure, with different messages.
        // On success the result map holds jwtToken, jwsToken and loginType with errcode "0", and
        // is posted through setLcSuccess.
        if (StringUtils.isEmpty(jwtPublicKey)) {
            ToastUtils.showToast(R.string.text_server_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        } else {
            boolean isSuccess = JwtUtil.verifyByPublicKey(this.userInfo.getJwtToken(), jwtPublicKey);
            if (isSuccess) {
                LoginHttpResult result = new LoginHttpResult();
                Map<String, Object> map = new HashMap<>();
                map.put("jwtToken", this.userInfo.getJwtToken());
                map.put("jwsToken", userInfo.getJws());
                map.put("loginType", loginType);
                result.setResult(map);
                result.setErrcode("0");
                result.setErrmsg("");
                setLcSuccess(new Gson().toJson(result));
            } else {
                ToastUtils.showToast(R.string.text_server_err);
                setLoginFail(getLoginFailResult(getString(R.string.text_JWT_err)));
            }
        }
    }

    @Override
    public void doWechatLoginByCodeInfo(String code, String unionId, LoginInfo loginInfo) {
        // 登录成功需要绑定
        if ("200".equals(code) && loginInfo != null) {
            // The success branch needs both a "200" code and loginInfo. It records the union id,
            // ada and jws before branching on whether a user ticket came back.
            loginType = 4;
            this.unionId = loginInfo.getUnionId();
            AppModule.getInstance().ada = loginInfo.getAda();
            AppModule.getInstance().jws = loginInfo.getJws();
            // 首次登录
            if (StringUtils.isEmpty(loginInfo.getUserTicket())) {

                // An empty user ticket marks a first login. The household path below reads only
                // element 0, so it needs at least one user in the list.
                ArrayList<LoginInfo.LoginUser> list = (ArrayList) loginInfo.getUsersInfo();

                if (loginInfo.isHasSpouse()) {
                    // 双户籍流程
                    LogUtils.w(LOG_TAG, "\u53cc\u6237\u7c4d");

                    AppModule.getInstance().ada = loginInfo.getAda();
                    AppModule.getInstance().userTicket = loginInfo.getUserTicket();
                    AppModule.getInstance().unionId = this.unionId;

                    // Opens house selection with the user list and a first-bind flag. The chosen
                    // user comes back through selectHouseResultEven.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(SelectHouseFragment.IS_FIRST_BIND_WECHAT_TAG, true);
                    bundle.putSerializable(SelectHouseFragment.USER_LIST_DATA_TAG, list);
                    switchPage(SelectHouseFragment.class, bundle);
                } else {
                    // 单户籍流程
                    LoginInfo.LoginUser user = list.get(0);
                    LoginEven<LoginInfo.LoginUser> loginEven = new LoginEven("setLoginUser",
                            user);
                    // Posts the chosen user as a "setLoginUser" event before continuing.
                    postEven(loginEven);
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(user.getUserTicket());
                    // A user with a bound phone is bound to WeChat at once through
                    // setLoginSuccess(userInfo, true).
                    if (!user.isBindPhone()) {
                        // 需要绑定手机号
                        isNeedWeChatBind = true;
                        // ownerType is 1 for the master and 2 otherwise. The bind page gets "Y" on
                        // this first-login path and "N" on the paths below. Since isNeedWeChatBind
                        // is set, the page's result makes setLoginSuccess bind instead of
                        // finishing.
                        int ownerType = user.isMaster() ? 1 : 2;
                        // 跳转绑定h5界面
                        WebUtil.openWechatBindAda(activity, user.getUserTicket(), ownerType, this.unionId, "Y", OPEN_WEBVIEW_TAG);
                    } else {
                        // 绑定成功
                        setLoginSuccess(userInfo, true);
                    }
                }
            } else {
                // With a ticket returned, an active account logs in directly when a phone is
                // bound, or first opens the bind page with "N" when it is not.
                if (loginInfo.isActiveStatus()) {
                    // 活跃则直接登录
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(loginInfo.getUserTicket());
                    if (!loginInfo.isBindPhone()) {
                        int ownerType = loginInfo.isMaster() ? 1 : 2;
                        // 跳转绑定h5界面
                        WebUtil.openWechatBindAda(activity, loginInfo.getUserTicket(), ownerType, this.unionId, "N", OPEN_WEBVIEW_TAG);
                    } else {
                        setLoginSuccess(userInfo, false);
                    }
                } else {
                    // 不活跃：弹框提示用户是否重新绑定
                    tempUserTicket = loginInfo.getUserTicket();
                    // The temp fields hold the inactive account's data until the dialog is
                    // answered. callBackWeChatInvalid reads the ticket and phone flag, and
                    // loginData reads ada and master.
                    tempIsNeedBindPhone = loginInfo.isBindPhone();
                    tempIsMaster = loginInfo.isMaster();

                    tempAda = loginInfo.getAda();
                    SimpleDiloag.oKCancelDialog(activity, getString(R.string.text_dialog_title),
                            getString(R.string.lc_text_wechat_bind_invalid), getString(R.string.lc_text_yes), getString(R.string.lc_text_no), false, callBackWeChatInvalid);
                }
            }
        } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(code)) {
            // The WeChat account is linked to no user. The union id is kept and the bind flag set,
            // and the entry is hidden with GONE, so the next account or phone login binds WeChat
            // through setLoginSuccess.
            isNeedWeChatBind = true;
            showTopErr(1);
            // 未绑定，需要先回调云服务
            this.unionId = unionId;
            AppModule.getInstance().unionId = this.unionId;
            LogUtils.w(LOG_TAG, "\u672a\u7ed1\u5b9a\u4e91\u670d\u52a1");
            wechatLl.setVisibility(View.GONE);
            hideLoading();
        } else {
            // Any other code stores the returned ada, ticket and jws when loginInfo exists.
            // ShowUserCenter then shows a toast or dialog for the code.
            hideLoading();
            if (null != loginInfo) {
                AppModule.getInstance().ada = loginInfo.getAda();
                AppModule.getInstance().userTicket = loginInfo.getUserTicket();
                AppModule.getInstance().jws = loginInfo.getJws();
            }
            ShowUserCenter showUserCenter = new ShowUserCenter(activity, this, getCallBackList(), 4);
            showUserCenter.setAda(AppModule.getInstance().ada);
            showUserCenter.showToastOrDialog(code);
        }

    }


    /**
     * Builds a four-slot list in which only index 3 holds a callback, callBack4; the other slots
     * are null.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> callBacks = new ArrayList<>();
        callBacks.add(null);
        callBacks.add(null);
        callBacks.add(null);
        callBacks.add(callBack4);
        return callBacks;
    }

    private SimpleDiloag.DialogSimpleCallBack callBack4 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int dialogId, boolean isDismiss) {
            // Dialog id 0 with a known ada reports an EXPIRY_MEMBER_TEMPORARY failure that carries
            // ada and jws. Other ids, or an empty ada, do nothing.
            if (dialogId == 0) {
                // ada已过期
                if (!StringUtils.isEmpty(AppModule.getInstance().ada)) {
                    // 带ada返回的话，返回登录页面需要带上ada
                    setLoginFail(getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(),
                            getString(R.string.text_ada_time_out_title),
                            AppModule.getInstance().ada, AppModule.getInstance().jws));
                }
            }
        }
    };

    /**
     * True while the next successful login must be bound to WeChat. Whichever setLoginSuccess path
     * starts the bind clears it.
     */
    private boolean isNeedWeChatBind = false;

    int width = 0;
    int height = 0;
    /**
     * True from the WeChat button click until the WeChatBackEvent is handled.
     */
    private boolean isWeChatClick = false;
    private String tempUserTicket = "";
    private String tempAda = "";
    private boolean tempIsMaster = false;
    private boolean tempIsNeedBindPhone = false;
    /**
     * Set once a bind has been started, which makes isNeetBindWeChat false.
     */
    private boolean isBind = false;
    /**
     * Current page index: 0 for the ada page, 1 for the phone page.
     */
    private int showPage = 0;

    private SimpleDiloag.DialogSimpleCallBack callBackWeChatInvalid = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int dialogId, boolean isDismiss) {
            // Dialog id 0 rebinds with the saved ticket, passing the inverse of the saved
            // bind-phone flag. Any other id only hides loading.
            if (dialogId == 0) {
                // 此时需要用之前的 usertidket进行绑定
                showLoading();
                mPresenter.bindWeChat(unionId, tempUserTicket, !tempIsNeedBindPhone);
            } else {
                hideLoading();
            }
        }
    };

    /**
     * 登录结果回调
     *
     * @param code 200 成功
     * @param info
     */
    @Override
    public void loginData(String code, String errmsg, UserInfo info) {
        // Plain login results never trigger the WeChat bind page.
        loginData(code, errmsg, info, false);
    }

    /**
     * 登录结果回调
     *
     * @param code 200 成功
     * @param info
     */
    @Override
    public void loginData(String code, String errmsg, UserInfo info, boolean isWeChatBind) {
        // 登录成功
        if ("200".equals(code) && ObjectUtils.isNotEmpty(info)) {
            // Success needs "200" and a non-empty info. The ada and jws are copied into AppModule.
            // When only a jws is returned, the ada is read from its payload, but only if decoding
            // yields a non-empty ada.
            if (!TextUtils.isEmpty(info.getAda())) {
                AppModule.getInstance().ada = info.getAda();
            }
            if (!TextUtils.isEmpty(info.getJws())) {
                AppModule.getInstance().jws = info.getJws();
                // 没有 ada 时从 JWS 中解析 ada
                if (TextUtils.isEmpty(info.getAda())) {
                    //JWS 解密获得 ada
                    JwtDecoderModel decoderModel = decodedJwt(info.getJws());
                    if (decoderModel != null && !TextUtils.isEmpty(decoderModel.getAda())) {
                        AppModule.getInstance().ada = decoderModel.getAda();
                    }
                }
            }
            // After a bind login, a missing ada and master flag are filled from the temp fields
            // saved in the inactive-account branch. The bind web page then opens, and the login
            // finishes in onActivityResult.
            if (isWeChatBind) {
                // 登录后，进行微信绑定
                if (StringUtils.isEmpty(info.getAda())) {
                    info.setAda(tempAda);
                    info.setMaster(tempIsMaster);
                }
                hideLoading();
                setUserInfo(info);
                int ownerType = info.isMaster() ? 1 : 2;
                // 跳转绑定h5界面
                WebUtil.openWechatBindAda(activity, info.getUserTicket(), ownerType, this.unionId, "N", OPEN_WEBVIEW_TAG);
                return;
            }
            // Type 5 marks account and phone logins. setLoginSuccess may still divert to a WeChat
            // bind.
            info.setLoginType(5);
            setLoginSuccess(info);
        } else {
            // 登录失败
            hideLoading();
            // info may be null here. It is stored anyway, and its ada is only passed to
            // ShowUserCenter when info exists.
            setUserInfo(info);
            ShowUserCenter showUserCenter = new ShowUserCenter(activity, this, null, 4);
            if (null != info) {
                showUserCenter.setAda(info.getAda());
            }
            showUserCenter.showToastOrDialog(code);
        }
    }

    private JwtDecoderModel decodedJwt(String jwt) {
        JwtDecoderModel decoderModel = null;
        // Reads the second dot-separated segment of the token. For "h.p.s" that is "p"; a string
        // with fewer than two segments returns null.
        String[] split = jwt.split("\\.");
        if (split.length > 1) {
            String userInfoTemp = split[1];
            if (userInfoTemp == null) {
                return null;
            }
            try {
                // URL-safe Base64 decoding. Characters before the first '{' and after the last '}'
                // are then trimmed so Gson receives one JSON object.
                String userInfoStr = new String(Base64.decode(userInfoTemp.getBytes(), Base64.URL_SAFE));
                // If the decoded text has no '{', trimming reaches an empty string and substring
                // throws. The catch below then leaves the result null.
                while (!userInfoStr.startsWith("{")) {
                    userInfoStr = userInfoStr.substring(1);
                }
                while (!userInfoStr.endsWith("}")) {
                    userInfoStr = userInfoStr.substring(0, userInfoStr.length() - 1);
                }
                // Any decode or parse exception is swallowed, so the caller only has to handle
                // null.
                decoderModel = new Gson().fromJson(userInfoStr, new TypeToken<JwtDecoderModel>() {
                }.getType());
            } catch (Exception ignored) {
            }
        }
        return decoderModel;
    }

    /**
     * 注册手机号返回
     */
    @Override
    public void regAcount(String code, String phone, UserInfo userInfo) {

        // On success the phone is saved through insertOrUpdateDbData. A returned ticket then goes
        // through loginData's success path, which sets type 5 again and continues the login.
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userInfo)) {
            userInfo.setLoginType(5);
            mPresenter.insertOrUpdateDbData(phone, "");
            // Without a ticket the login cannot continue, so loading stops and a server error is
            // shown.
            if (StringUtils.isEmpty(userInfo.getUserTicket())) {
                hideLoading();
                ToastUtils.showToast(R.string.text_server_err);
                LogUtils.w(LOG_TAG, "\u540e\u53f0\u6ce8\u518c\u63a5\u53e3\u6ca1\u6709\u8fd4\u56deada\u53f7\uff0c\u8bf7\u8054\u7cfb\u540e\u53f0\u540c\u4e8b");
            } else {
                loginData("200", "", userInfo);
            }
        } else {
            // 登录失败
            hideLoading();
            // Failure keeps the possibly null user and lets ShowUserCenter show a message for the
            // code.
            setUserInfo(userInfo);
            ShowUserCenter showUserCenter = new ShowUserCenter(activity, this, null, 4);
            showUserCenter.showToastOrDialog(code);
        }
    }


    public void swicthViewPagerCurrentIndex(int position) {
        // 0 selects the ada button and any other value the phone button. The pager follows through
        // the rgChannel listener.
        if (position == 0) {
            radioButton1.setChecked(true);
        } else {
            radioButton2.setChecked(true);
        }
    }

    public void registerAcount(String phone) {
        // Shows loading until the presenter answers in regAcount.
        showLoading();
        mPresenter.registerCount(phone);
    }

    public ILoginNormalView getILoginNormalView() {
        // Exposes this fragment as the presenter-facing view interface.
        return this;
    }
}
