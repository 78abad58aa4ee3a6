/*
 * Runs the login screen for this module. It picks a layout and orientation from the configured
 * display type and hosts an account-number page and a phone page in a pager that cannot be swiped
 * and is switched by a radio group. It also receives the presenter's callbacks through
 * ILoginViewHK. Most successful paths reach setLoginSuccess, which either asks the presenter to
 * bind WeChat or requests a JWT for the user ticket; getJWTBack then asks for the public key, and
 * getJWTPublicKeyBack verifies the token and finishes with a JSON result. WeChat login goes out as
 * an EventBus post and comes back as a sticky WeChatBackEvent, while web pages and the
 * household-selection screen report through onActivityResult. The userInfo field carries the user
 * between these asynchronous steps.
 */
package com.welnodor.logincenter.module.hklogin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.welnodor.logincenter.model.LanguageClickEvent;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.CheckApkExist;
import com.welnodor.logincenter.utils.JwtUtil;
import com.welnodor.logincenter.utils.LanguageUtils;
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
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the click listener for the pad background and the WeChat
 * icon.
 */
public class LoginActivityHK extends BaseActivity implements ILoginViewHK, View.OnClickListener {

    private static final String LOG_TAG = "Login";
    private RadioGroup rgChannel = null;
    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;
    private FlexibleViewPager viewPager;
    private PageFragmentAdapter adapter = null;
    /**
     * Order matters: index 0 is the account-number page and index 1 the phone page, matching
     * radioButton1/radioButton2 and the indices used by changeCurrentItem.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    public LinearLayout padLLayout;
    /**
     * Never reassigned, so it is always 0, the account-number page's index, as used by showTopErr
     * and onClick.
     */
    private int mIndex = 0;

    private LinearLayout topDisplayLLayout;
    private TextView topDisplayTv;
    private View ivPaddingView;
    private View topView;
    private LinearLayout topErrHint;
    private TextView topErrTv;
    private ImageView amwayIv;

    private ImageView wechatLoginIv;
    private LinearLayout wechatLl;
    private EditText codeED;
    /**
     * The temp fields are saved when a WeChat login finds an inactive account;
     * callBackWeChatInvalid and the bind path of loginData read them later.
     */
    private String tempUserTicket = "";
    private String tempAda = "";
    private boolean tempIsMaster = false;
    private boolean tempIsNeedBindPhone = false;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    public static final int OPEN_WEBVIEW_TAG = 333;
    public static final int OPEN_SELECT_TAG = 334;
    /**
     * Set once a WeChat bind is requested, so isNeetBindWeChat turns false and the next
     * setLoginSuccess goes to the JWT request instead of binding again.
     */
    private boolean isBind = false;
    private String app_id;
    private String app_secret;
    private String app_channel_id;
    private boolean isDebug;
    private LoginPresenterHK mPresenter;
    /**
     * Keyboard state read by the delayed check in keyBoardHide; static, so it is shared by every
     * instance.
     */
    private static boolean isOpen = false;
    int width = 0;
    int height = 0;
    private TextView changeLanguageTv;
    public LinearLayout spareLLayout;
    private LoginByAdaFragmentHK loginByAdaFragment;
    private LoginByPhoneFragmentHK loginByPhoneFragment;
    /**
     * Static so the value survives into the new instance started by refresh(); set to 4 by WeChat
     * login and copied into the success JSON.
     */
    public static int loginType = 0;
    private int showType;
    /**
     * WeChat union id from the last WeChat login result, passed to every bind request and bind web
     * page.
     */
    private String unionId;
    private UserInfo userInfo;

    @Override
    protected int attachLayoutRes() {
        // Display type 2 forces landscape with the pad layout and 1 forces portrait with the phone
        // layout; any other value uses the phone layout and leaves orientation unchanged.
        if (AppModule.getInstance().showType == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return R.layout.lc_hk_activity_login_pad;
        } else if (AppModule.getInstance().showType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return R.layout.lc_hk_activity_login_phone;
        } else {
            return R.layout.lc_hk_activity_login_phone;
        }

    }

    /**
     * Must run after the views are found, because initViewPager uses viewPager.
     */
    private void initData() {
        app_id = AppModule.getInstance().app_id;
        app_secret = AppModule.getInstance().app_secret;
        app_channel_id = AppModule.getInstance().app_channel_id;
        // The presenter has to exist before the token request below; its answer arrives in
        // getLoginToken.
        mPresenter = new LoginPresenterHK(this);
        // Makes sure a device UUID is stored before the first network request.
        initAppData();
        mPresenter.getCodeToken(app_id, app_secret);
        initViewPager();
    }

    private void initViewPager() {
        loginByAdaFragment = LoginByAdaFragmentHK.newInstance();
        loginByPhoneFragment = LoginByPhoneFragmentHK.newInstance();
        fragmentList.add(loginByAdaFragment);
        fragmentList.add(loginByPhoneFragment);
        adapter = new PageFragmentAdapter(super.getSupportFragmentManager(), fragmentList);
        // Swiping is off, so pages change only through the radio group or changeCurrentItem.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        // Lets the layout draw behind a transparent status bar; topView is later sized in
        // showTopErr to keep content clear of it.
        setStatusBarFullTransparent();
        setFitSystemWindow(false);
        //设置状态栏字色为深色
        //只有android系统版本是6.0以上才能用此API而且状态栏字色只有黑，白两种颜色，不能修改其它颜色
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        isDebug = AppModule.getInstance().isDebug;
        spareLLayout = findViewById(R.id.spare_layout);
        padLLayout = findViewById(R.id.pad_ll);
        padLLayout.setOnClickListener(this);

        topErrHint = findViewById(R.id.top_err_hint);
        topErrTv = findViewById(R.id.tv_login_hint);
        topDisplayLLayout = findViewById(R.id.top_display_err);
        topDisplayTv = findViewById(R.id.tv_display_err);
        ivPaddingView = findViewById(R.id.iv_padding_view);
        topView = findViewById(R.id.top_view);

        amwayIv = findViewById(R.id.iv_amway_top);
        wechatLl = findViewById(R.id.ll_wechat_outsize);
        wechatLoginIv = findViewById(R.id.iv_wechat_login);
        codeED = findViewById(R.id.ed_wechat_code);
        wechatLoginIv.setOnClickListener(this);

        rgChannel = findViewById(R.id.rg);
        radioButton1 = findViewById(R.id.rdbtn1);
        radioButton2 = findViewById(R.id.rdbtn2);
        viewPager = (FlexibleViewPager) findViewById(R.id.vpList);
        changeLanguageTv = findViewById(R.id.select_language_tv);
        // The language switcher keeps its layout visibility unless selection is enabled.
        if (AppModule.getInstance().enableSelectLaguage) {
            changeLanguageTv.setVisibility(View.VISIBLE);
        }

        // Keeps the logo's starting size from the layout params.
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        width = layoutParams.width;
        height = layoutParams.height;
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Switching tabs clears any error banner shown by topDisplayErr.
                hiddenTopErr();
                // radioButton1 maps to page 0 (account number) and any other checked id maps to
                // page 1 (phone).
                if (checkedId == radioButton1.getId()) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        AndroidAdjustResizeBugFix.assistActivity(this);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The keyboard shows, so the logo shrinks to make room for the form.
                keyBoardShowUpdate();
                isOpen = true;
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding waits 300 ms before restoring the logo and checks isOpen first, so a
                // keyboard that reopens at once, for example when focus moves between fields, does
                // not make the logo jump.
                isOpen = false;
                (new CountDownTimer(300L, 100L) {
                    public void onTick(long p0) {
                    }

                    public void onFinish() {
                        if (!isOpen) {
                            keyBoardHiddenUpdate();
                        }
                    }
                }).start();
            }
        });
        // Called only after every findViewById above, because initData builds the pager on
        // viewPager.
        initData();
        // Registration is needed to receive the sticky WeChatBackEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);

        //判断是否安装微信
        boolean install = CheckApkExist.checkApkExist(getApplication(), "com.tencent.mm");

        // The WeChat area shows only when the feature is on and the app is installed; INVISIBLE
        // keeps its space in the layout.
        if (AppModule.getInstance().useWechat && install) {
            wechatLl.setVisibility(View.VISIBLE);
        } else {
            wechatLl.setVisibility(View.INVISIBLE);
        }
        changeLanguageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the target language: "English" selects type 2 and the
                // traditional Chinese label selects type 1, and refresh then restarts the screen;
                // any other text does nothing.
                String language = changeLanguageTv.getText().toString();
                if (language.equals("English")) {
                    toSetLanguage(2);
                    refresh();
                } else if (language.equals("繁體中文")) {
                    toSetLanguage(1);
                    refresh();
                }
            }
        });
    }

    /**
     * Restarts this same activity through a launcher intent and finishes the current one, so the
     * layouts inflate again under the new locale. FLAG_ACTIVITY_FORWARD_RESULT sends the new
     * instance's result to whoever started this one.
     */
    protected void refresh() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(getPackageName(), getClass().getName());
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void toSetLanguage(final int languageInt) {
        // Both branches store the type, but only a type that differs from the current one changes
        // the locale.
        if (!LanguageUtils.isSameLanguage(this, languageInt)) {
            LanguageUtils.setLocale(this, languageInt);
            LanguageUtils.putLanguageType(languageInt);
        } else {
           LanguageUtils.putLanguageType(languageInt);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK hides the loading indicator, whatever the request code.
        if (resultCode != RESULT_OK) {
            hideLoading();
        }
        // The web page's extras are checked in priority order: account number, phone, user ticket,
        // an already known userInfo, and otherwise the password is cleared. For example, a result
        // that carries only a phone switches to page 1 and fills it in.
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
                    // A returned ticket means login succeeded on the web page, so userInfo is
                    // reused or created and marked as login type 4.
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    userInfo.setUserTicket(userTicket);
                    userInfo.setLoginType(4);
                    setLoginSuccess(userInfo);
                } else if (userInfo != null) {
                    setLoginSuccess(userInfo);
                } else {
                    loginByAdaFragment.cleanPassword();
                }
            }
        } else if (requestCode == OPEN_SELECT_TAG) {
            LogUtils.w(LOG_TAG, "双户籍选择页面");
            // The household-selection screen returns the chosen user and whether WeChat still
            // needs binding.
            if (resultCode == RESULT_OK) {
                userInfo = data.getParcelableExtra("tag_result_user_info");
                boolean isNeetBindWeChat = data.getBooleanExtra(SelectHouseActivityHK.IS_NEET_BIND_WECHAT_TAG, false);
                setLoginSuccess(userInfo, isNeetBindWeChat);
            }
        }

    }

    public void setLoginSuccess(UserInfo userInfo) {
        // Decides whether a bind is needed before passing the user to the two-argument overload.
        if (isNeetBindWeChat()) {
            setLoginSuccess(userInfo, true);
        } else {
            setLoginSuccess(userInfo, false);
        }
    }

    /**
     * 当有跳转微信组件就等false，跳转webview则等true
     */
    public boolean isNeetBindWeChat() {
        // The WeChat area becomes GONE only through showTopErr(1), after a WeChat login found no
        // linked account; initViews uses VISIBLE or INVISIBLE. So this is true only when WeChat is
        // enabled, that failure happened earlier, and no bind has been requested yet.
        return AppModule.getInstance().useWechat && wechatLl.getVisibility() == View.GONE && !isBind;
    }

    /**
     * The caller reads the JSON result under "login_result_data" along with RESULT_OK.
     */
    public void setLcSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setLoginSuccess(UserInfo userInfo, boolean isNeetBindWeChat) {
        // The bind uses the unionId saved by the WeChat login; isBind makes the next success go to
        // the JWT path.
        if (isNeetBindWeChat) {
            mPresenter.bindWeChat(unionId, userInfo.getUserTicket(), false);
            isBind = true;
        } else {
            // Storing the user before the request is required, because getJWTBack writes the token
            // into this.userInfo.
            this.userInfo = userInfo;
            mPresenter.getJWTByUserTicket(userInfo.getUserTicket());
        }
    }

    /**
     * Uses the same extra key as setLcSuccess but returns RESULT_CANCELED.
     */
    public void setLoginFail(String result) {
        Intent intent = new Intent();
        intent.putExtra("login_result_data", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Wraps the error code and message in a LoginHttpResult and serializes it with Gson. When ada
     * is given, the result is a map with a single "ada" entry; otherwise the result is an empty
     * string.
     */
    public String getLoginFailResult(String errcode, String errmsg, String ada) {
        LoginHttpResult loginHttpResult = new LoginHttpResult();
        loginHttpResult.setErrcode(errcode);
        loginHttpResult.setErrmsg(errmsg);
        if (ada != null) {
            HashMap map = new HashMap();
            map.put("ada", ada);
            loginHttpResult.setResult(map);
        } else {
            loginHttpResult.setResult("");
        }
        Gson gson = new Gson();
        return gson.toJson(loginHttpResult);
    }

    /**
     * Shorthand for the common error code with no account number.
     */
    private String getLoginFailResult(String errmsg) {
        return getLoginFailResult(LoginCenterErrcodeEnum.COMMON.getErrcode(), errmsg, null);
    }

    private void initAppData() {
        String tag_uuid = "tag_uuid";
        // A UUID is created only when none is stored, so it stays the same across later launches.
        if (ObjectUtils.isEmpty(SPUtils.getInstance().getString(tag_uuid))) {
            String uuId = UUIDUtils.getUUID();
            SPUtils.getInstance().put(tag_uuid, uuId);
        }
    }

    /**
     * Repeats the token request; the result again arrives in getLoginToken.
     */
    public void refReshTokenInfo() {
        mPresenter.getCodeToken(app_id, app_secret);
    }


    public void showTopErr(int type) {
        ivPaddingView.setVisibility(View.VISIBLE);
        topErrHint.setVisibility(View.VISIBLE);
        // Type 0 shows the phone-not-registered message. Any other type shows the WeChat-not-bound
        // message and hides the WeChat area with GONE, which isNeetBindWeChat later reads.
        if (type == 0) {
            topErrTv.setText(getString(R.string.text_hk_login_phone_no_exit));
        } else {
            topErrTv.setText(getString(R.string.lc_text_wechat_no_bind_login));
            wechatLl.setVisibility(View.GONE);
        }
        // The top spacer takes the notch height, or the status bar height when there is no notch,
        // so the banner sits below the cutout.
        int hasNotchSize = NotchScreenUtil.getHasNotchSize(mContext);
        if (hasNotchSize == 0) {
            hasNotchSize = BarUtils.getStatusBarHeight();
        }

        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        layoutParams.height = hasNotchSize;
        topView.setLayoutParams(layoutParams);
        // Checking radioButton1 fires the radio listener as well, and both steps put the
        // account-number page on screen.
        radioButton1.setChecked(true);
        viewPager.setCurrentItem(mIndex);
    }

    public void topDisplayErr(String content) {
        topDisplayLLayout.setVisibility(View.VISIBLE);
        // Only the overdue message gets a clickable tail: the last 7 characters for English and
        // the last 2 otherwise. For example, a 40-character English message is linked from index
        // 33 to 40.
        if (getString(R.string.lc_hk_phone_overdue).equals(content)) {
            int start;
            if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
                start = content.length() - 7;
            } else {
                start = content.length() - 2;
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
            spannableString.setSpan(new RenewalTextClick(), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.c_login_button)), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            topDisplayTv.setMovementMethod(LinkMovementMethod.getInstance());
            topDisplayTv.setText(spannableString);
        } else {
            topDisplayTv.setText(content);
        }
    }

    /**
     * Opens the online renewal page for the current account number in LoginWebActivity. The host
     * depends on debug mode and the path on whether the locale language is English.
     */
    class RenewalTextClick extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            String ada = AppModule.getInstance().ada;
            LogUtils.w(LOG_TAG, "RenewalTextClick");
            LogUtils.w(LOG_TAG, "ada:" + ada);
            String url = "";
            String language = "";
            Configuration config = getResources().getConfiguration();
            Locale locale = config.locale;
            if (locale.getLanguage().equals("en")) {
                language = "en";
            } else {
                language = "zh";
            }
            if (isDebug) {
                if (language.equals("zh")) {
                    url = "http://10.140.208.236/pc_signup/zh/onlineRenewal/?adaNumber=" + ada;
                } else {
                    url = "http://10.140.208.236/pc_signup/en/onlineRenewal/?adaNumber=" + ada;
                }
            } else {
                if (language.equals("zh")) {
                    url = "https://www.signup-portal.example/pc_signup/zh/onlineRenewal/?adaNumber=" + ada;
                } else {
                    url = "https://www.signup-portal.example/pc_signup/en/onlineRenewal/?adaNumber=" + ada;
                }
            }
            Intent intent = new Intent(mContext, LoginWebActivity.class);
            intent.putExtra("open_url", url);
            // The flag is false and the activity is started without a request code, so
            // onActivityResult gets nothing back from this page.
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }
    }

    public void hiddenTopErr() {
        topDisplayLLayout.setVisibility(View.GONE);
    }

    /**
     * Index 1 selects the phone page and fills in the phone; any other index selects the
     * account-number page and passes the value to setAdaCount. Empty values leave the fields as
     * they are.
     */
    public void changeCurrentItem(int index, String phone) {
        viewPager.setCurrentItem(index);
        if (index == 1) {
            radioButton2.setChecked(true);
            if (!StringUtils.isEmpty(phone)) {
                loginByPhoneFragment.setPhoneNumber(phone);
            }
        } else {
            radioButton1.setChecked(true);
            if (!StringUtils.isEmpty(phone)) {
                loginByAdaFragment.setAdaCount(phone);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including success, failure and refresh, leaves with the fade animation.
        overridePendingTransition(R.anim.hold, R.anim.fade_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除绑定
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getLoginToken(String resultCode, AccessTokenInfo accessTokenInfo) {
        // A 200 result with a token stores the access token with a "Bearer " prefix, its expiry
        // and its refresh token in SharedPreferences, and copies the user type into AppModule. A
        // 406 fails the whole login, and any other code is ignored.
        if ("200".equals(resultCode) && accessTokenInfo != null) {
            SPUtils.getInstance().put("access_token", "Bearer " + accessTokenInfo.getAccessToken());
            SPUtils.getInstance().put("expire_time", accessTokenInfo.getExpireTime());
            SPUtils.getInstance().put("refresh_token", accessTokenInfo.getRefreshToken());
            AppModule.getInstance().userType = accessTokenInfo.getUserType();
        } else if ("406".equals(resultCode)) {
            setLoginFail(getLoginFailResult(getString(R.string.text_login_param_err)));
        }
    }

    /**
     * Switches the logo to its small size while the keyboard is up.
     */
    public void keyBoardShowUpdate() {
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_hk_height_nomll);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_hk_width_small);
        amwayIv.setLayoutParams(layoutParams);
    }

    /**
     * Restores the logo's normal size and clears focus in the page that radioButton1 says is
     * showing.
     */
    public void keyBoardHiddenUpdate() {
        ViewGroup.LayoutParams layoutParams = amwayIv.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.iv_amway_hk_height_nomar);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.iv_amway_hk_width_nomar);
        amwayIv.setLayoutParams(layoutParams);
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
    public void onClick(View v) {
        // A tap on the pad background hides the open list in the visible page: the ada fragment's
        // when the pager is on mIndex (0), otherwise the phone fragment's.
        if (v.equals(padLLayout)) {
            if (viewPager.getCurrentItem() == mIndex) {
                loginByAdaFragment.hiddenCount();
            } else {
                loginByPhoneFragment.hiddenCountRl();
            }
        } else if (v.equals(wechatLoginIv)) {
            //检测微信是否安装
            boolean install = CheckApkExist.checkApkExist(getApplication(), "com.tencent.mm");
            // Installation is checked again, since the app may have been removed after initViews
            // ran.
            if (!install) {
                SimpleDiloag.oKDialog(mContext, getString(R.string.lc_text_wechat_no_install), "", getString(R.string.text_dialog_btn_know), null);
            } else {
                // Loading stays on until the WeChat answer arrives in onDataSynEvent.
                showLoading();
                //发送事件
                EventBus.getDefault().post(new LanguageClickEvent());
            }
        }
    }

    /**
     * Sticky on the main thread, so an event posted before registration still arrives.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(WeChatBackEvent callbackEvent) {
        //说明微信授权界面返回了
        EventBus.getDefault().removeStickyEvent(callbackEvent);
        // An empty code means the authorization produced nothing, so only the loading indicator is
        // cleared; otherwise the code is exchanged for a user ticket.
        if (ObjectUtils.isNotEmpty(callbackEvent.getCode())) {
            showLoading();
            mPresenter.getUserTicketByWechatCode(callbackEvent.getCode(), "Y");
        } else {
            hideLoading();
        }
    }

    @Override
    public void getJWTBack(String resultCode, String msg, UserInfo userInfo) {
        // Only the token is copied into the userInfo saved by setLoginSuccess; the public key is
        // fetched next so the token can be verified.
        if ("200".equals(resultCode)) {
            this.userInfo.setJwtToken(userInfo.getJwtToken());
            mPresenter.getJWTPublicKey();
        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        }
    }

    @Override
    public void getJWTPublicKeyBack(String result) {
        // Loading is hidden on every outcome because this is the last network step.
        hideLoading();
        //获取成功后再验签
        if (StringUtils.isEmpty(result)) {
            //提示一下获取公钥失败
            ToastUtils.showToast(R.string.text_get_jwks_err);
            setLoginFail(getLoginFailResult(getString(R.string.text_get_jwks_err)));
        } else {
            // On a valid signature, the success JSON carries the token and the static loginType
            // with error code "0"; a failed check finishes as a failure.
            boolean checkSign = JwtUtil.verifyByPublicKey(userInfo.getJwtToken(), result);
            if (checkSign) {
                LoginHttpResult loginHttpResult = new LoginHttpResult();
                HashMap map = new HashMap();
                map.put("jwtToken", userInfo.getJwtToken());
                map.put("loginType", loginType);
                loginHttpResult.setResult(map);
                loginHttpResult.setErrcode("0");
                loginHttpResult.setErrmsg("");
                setLcSuccess(new Gson().toJson(loginHttpResult));
            } else {
                //验签失败
                setLoginFail(getLoginFailResult(getString(R.string.text_JWT_err)));
            }
        }
    }

    @Override
    public void doWechatLoginByCodeInfo(String resultCode, String uId, LoginInfo loginInfo) {
        // A 200 result splits three ways: a linked active account, a linked inactive account, or a
        // list of users when no ticket comes back.
        if ("200".equals(resultCode)) {
            loginType = 4;
            unionId = loginInfo.getUnionId();
            if (!StringUtils.isEmpty(loginInfo.getUserTicket())) {
                //0未激活，1已激活
                if (loginInfo.isActiveStatus()) {
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(loginInfo.getUserTicket());
                    if (!loginInfo.isBindPhone()) {
                        //未绑定手机号
                        int typeINt = (loginInfo.isMaster() ? 1 : 2);
                        WebUtil.openWechatBindAdaByHK(this, loginInfo.getAda(), typeINt, unionId, loginInfo.getUserTicket(), "N", OPEN_WEBVIEW_TAG);
                    } else {
                        //正常逻辑走进来
                        setLoginSuccess(userInfo,false);
                    }
                } else {
                    //未激活账户
                    tempUserTicket = loginInfo.getUserTicket();
                    tempIsNeedBindPhone = loginInfo.isBindPhone();
                    tempIsMaster = loginInfo.isMaster();
                    tempAda = loginInfo.getAda();
                    //提示未激活需要起去webview重新绑定
                    String tipMsg = getString(R.string.text_dialog_title);
                    SimpleDiloag.oKCancelDialog(mContext, tipMsg, getString(R.string.lc_text_wechat_bind_invalid), getString(R.string.lc_text_yes), getString(R.string.lc_text_no), false, callBackWeChatInvalid);
                }
            } else {
                //直接根据返回数据处理
                List<LoginInfo.LoginUser> usersInfo = loginInfo.getUsersInfo();
                /**
                 * "需要处理双户籍情况，单户籍则跳转用户信息界面，双户籍则弹窗选择进入哪个ada号，
                 * 选完后ada号跳转用户信息界面，跟单户籍一致"
                 */
                if (loginInfo.isHasSpouse()) {
                    //双户籍选择ada
                    LogUtils.w(LOG_TAG, "双户籍");
                    //保存ada、userTicket和unionId
                    AppModule.getInstance().ada = loginInfo.getAda();
                    AppModule.getInstance().userTicket = loginInfo.getUserTicket();
                    AppModule.getInstance().unionId = unionId;
                    AppModule.getInstance().userTicket = usersInfo.get(0).getUserTicket();
                    Intent intent = new Intent(mContext, SelectHouseActivityHK.class);
                    intent.putExtra(SelectHouseActivityHK.USER_LIST_DATA_TAG, (ArrayList) usersInfo);
                    intent.putExtra(SelectHouseActivityHK.IS_NEET_BIND_WECHAT_TAG, true);
                    startActivityForResult(intent, OPEN_SELECT_TAG);
                } else {
                    //单户藉新账号
                    LoginInfo.LoginUser loginUser = usersInfo.get(0);
                    userInfo = new UserInfo();
                    userInfo.setLoginType(4);
                    userInfo.setUserTicket(loginUser.getUserTicket());
                    if (!loginUser.isBindPhone()) {
                        //未绑定手机号
                        int typeINt = (loginUser.isMaster() ? 1 : 2);
                        WebUtil.openWechatBindAdaByHK(this, loginInfo.getAda(), typeINt, unionId, loginUser.getUserTicket(), "Y", OPEN_WEBVIEW_TAG);
                    } else {
                        //正常逻辑走进来
                        setLoginSuccess(userInfo,false);
                    }
                }
            }
        } else if (LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode().equals(resultCode)) {
            //微信登陆未绑定任何账号
            showTopErr(1);
            unionId = uId;
            AppModule.getInstance().unionId = unionId;
            LogUtils.w(LOG_TAG, "未绑定云服务");
            hideLoading();
        } else {
            // Other codes go to ShowUserCenter with the dialog callbacks below.
            hideLoading();
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, getCallBackList(), 4);
            showUserCenter.setAda(AppModule.getInstance().ada);
            showUserCenter.showToastOrDialog(resultCode);
        }
    }

    /**
     * Only the fourth slot carries a callback, the timeout handler; the first three are null.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> list = new ArrayList<>();
        list.add(null);
        list.add(null);
        list.add(null);
        list.add(callBackTimeOut);
        return list;
    }

    @Override
    public void loginData(String resultCode, String msg, UserInfo user) {
        // Treats the result as an ordinary login, without the WeChat bind.
        loginData(resultCode, msg, user, false);
    }

    @Override
    public void loginData(String resultCode, String msg, UserInfo user,boolean isWeChatBind) {
        // Success needs a 200 code and a non-empty user. In the bind case, a missing account
        // number and master flag are filled from the temp fields saved for an inactive WeChat
        // account.
        if ("200".equals(resultCode) && ObjectUtils.isNotEmpty(user)) {
            if (isWeChatBind) {
                if(StringUtils.isEmpty(user.getAda())){
                    user.setAda(tempAda);
                    user.setMaster(tempIsMaster);
                }
                hideLoading();
                // The web page reports back under OPEN_WEBVIEW_TAG, and if it returns no extras
                // this saved userInfo completes the login.
                setUserInfo(user);
                int type = loginType;
                // The initial loginType value is always replaced: 1 for a master user and 2
                // otherwise.
                if (user.isMaster()) {
                    type = 1;
                } else {
                    type = 2;
                }
                WebUtil.openWechatBindAdaByHK(LoginActivityHK.this, user.getAda(), type, unionId, user.getUserTicket(), "N", OPEN_WEBVIEW_TAG);
            } else {
                //验证手机号账号成功
                user.setLoginType(5);
                setLoginSuccess(user);
            }
        } else {
            hideLoading();
            // The user is stored even on failure, so it may be null here.
            setUserInfo(user);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);
            if (user != null) {
                showUserCenter.setAda(user.getAda());
            }
            showUserCenter.showToastOrDialog(resultCode);
        }
    }

    @Override
    public void regAcount(String resultCode, String invateCode, UserInfo user) {
        // A successful registration saves the invite code and then needs an account number to
        // request a user ticket; without one it shows a server error and stops.
        if ("200".equals(resultCode) && ObjectUtils.isNotEmpty(user)) {
            //伪注册成功
            user.setLoginType(5);
            //保存邀请码
            mPresenter.insertOrUpdateDbData(invateCode, "");
            if (StringUtils.isEmpty(user.getAda())) {
                hideLoading();
                ToastUtils.showToast(R.string.text_server_err);
                LogUtils.w(LOG_TAG, "后台注册接口没有返回ada号，请联系后台同事");
            } else {
                mPresenter.getUserTicketByAda(user.getAda(), user.getAmwayId());
            }
        } else {
            // Failure clears loading and lets ShowUserCenter show the message for the code, with
            // no callbacks.
            hideLoading();
            setUserInfo(user);
            ShowUserCenter showUserCenter = new ShowUserCenter(mContext, null, 4);
            showUserCenter.showToastOrDialog(resultCode);
        }
    }

    public void registerAcount(String phone) {
        // The loading indicator shows while the presenter registers the phone.
        showLoading();
        mPresenter.registerCount(phone);
    }

    public void selectCodeNumber(int type, int number) {
        // CODEAREA choices go to the account-number page; every other type goes to the phone page.
        if (type == SelectNumberFragmentHK.CODEAREA) {
            loginByAdaFragment.selectCodeNumber(number);
        } else {
            loginByPhoneFragment.selectCodeNumber(number);
        }
    }

    /**
     * Position 0 finishes the login as a failure with the temporary-expiry code, the timeout title
     * and the current account number. Without an account number, or at any other position, nothing
     * happens.
     */
    private SimpleDiloag.DialogSimpleCallBack callBackTimeOut = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean status) {
            if (position == 0) {
                if (!StringUtils.isEmpty(AppModule.getInstance().ada)) {
                    setLoginFail(LoginActivityHK.this.getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(), LoginActivityHK.this.getString(R.string.text_ada_time_out_title), AppModule.getInstance().ada));
                }
            }
        }
    };
    /**
     * Position 0 accepts re-binding the inactive account with the saved ticket; the third argument
     * is true when that account had no bound phone.
     */
    private SimpleDiloag.DialogSimpleCallBack callBackWeChatInvalid = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean status) {
            if (position == 0) {
                //去webview恢复绑定关系微信绑定云ADA
                //去绑定
                showLoading();
                mPresenter.bindWeChat(unionId, tempUserTicket, !tempIsNeedBindPhone);
            }
        }
    };

}
