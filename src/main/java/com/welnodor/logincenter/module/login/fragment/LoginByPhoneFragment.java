/*
 * A phone-number and SMS-code login screen, nested inside a parent LoginByNormalFragment, that
 * gates its buttons on the text typed into its fields. Clicks check the number and the network,
 * then call LoginByPhonePresenter. The presenter answers through getAuthCode and loginData. A
 * "401" answer starts one token refresh: the fragment registers on EventBus, the parent refreshes
 * the token, and onDataSynEvent retries the pending call chosen by isSmsRefsh and then
 * unregisters. Other failed logins go to ShowUserCenter along with a list of dialog callbacks.
 * After a code is sent, a 60-second CountDownTimer locks the get-code button, working together
 * with the button's tag and smsBtnEnabled.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.ModalDirection;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.module.login.presenter.LoginByPhonePresenter;
import com.welnodor.logincenter.module.login.view.ILoginPhoneView;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's ILoginPhoneView, so results arrive through loginData and getAuthCode;
 * every click listener set in initViews is this object, and onClick tells them apart by view id.
 */
public class LoginByPhoneFragment extends BaseLoginFragment implements ILoginPhoneView, View.OnClickListener {
    private static String TAG = "LoginByPhoneFragment";
    /**
     * Set in initViews from getParentFragment and used for success, failure, top errors and token
     * refresh, so this fragment works only when hosted by a LoginByNormalFragment.
     */
    private LoginByNormalFragment loginFragment; 
    private LoginByPhonePresenter mPresenter;
    RelativeLayout   pageRl;
    EditText   phoneEditText;
    EditText   smsCodeEditText;
    ImageView  ivPhoneClear;
    TextView   tvPhoneHint;
    TextView   tvSmsCodeHint;
    ImageView  ivSmsCodeClear;
    Button     getSmsBtn;
    Button     loginBtn;
    TextView   tvForgetPaddword;
    TextView   tvLoginContent;
    TextView   tvPrivatePolicy;
    CheckBox   xieyiCb;

    public final static int REGISTER_TAG = 111;
    /**
     * Copied from AppModule in initViews; it chooses debug or release URLs for the web pages and,
     * in getAuthCode, allows logging and auto-filling the received code.
     */
    private boolean isDebug;
    /**
     * isRefsh is true once a token refresh has been started for the current request, so a second
     * "401" goes to the error branch instead of refreshing again; isSmsRefsh tells onDataSynEvent
     * whether to retry the code request (true) or the login (false).
     */
    private boolean isRefsh = false;
    private boolean isSmsRefsh = false;

    /**
     * Reads the agreement checkbox, which is only bound once initViews has run; before that
     * xieyiCb is null.
     */
    public boolean getVolicyCheckBoxStatus() {
        return xieyiCb.isChecked();
    }

    /**
     * Holds the user info from the last login reply that was not a plain success, so the dialog
     * callbacks below can act on it after the dialog closes.
     */
    private UserInfo userBean;
    /**
     * Placed first in getCallBackList; when its dialog reports choice 0, login is completed with
     * the stored userBean even though the reply carried an error code.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int i, boolean isChecked) {
            switch (i) {
                case 0:
                    loginFragment.setLoginSuccess(userBean);
                    break;
            }
        }
    };

    /**
     * Placed third in getCallBackList; choice 0 shows the parent's binding error, 3 registers a
     * new account for the typed phone, and 2 opens the web registration page; the phone is read
     * with spaces stripped, at the moment the dialog answers.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack3 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int i, boolean isChecked) {
            String phone = phoneEditText.getText().toString().replaceAll(" ","");
            if (0 == i) {
                //立即绑定
                loginFragment.showTopErr(0);
            } else if (3 == i) {
                //注册新账号
                loginFragment.registerAcount(phone);
            } else if (2 == i) {
                // The positional placeholders take the channel id first and the phone second; for
                // example, channel "abc" and phone "13912345678" give
                // channelId=abc&mobileNumber=13912345678.
                String url = CommonStringUtil.BASE_URL + "alc/forget/PFOARegister?redirectUrl=setAcountNum&channelId=%1$s&mobileNumber=%2$s";
                String app_channel_id = AppModule.getInstance().app_channel_id;
                regByUrl(String.format(url, app_channel_id,phone));
            }
        }
    };

    public static LoginByPhoneFragment newInstance() {
        return new LoginByPhoneFragment();
    }


    @Override
    protected int attachLayoutRes() {
        // A pageThemes value of 0 picks the default layout and any other value picks the _red one;
        // the same test picks the link colour and the login button backgrounds below, which keeps
        // them matched to the layout.
        if (AppModule.getInstance().pageThemes == 0 ) {
           return  R.layout.lc_fragment_login_phone;
        } else {
            return  R.layout.lc_fragment_login_phone_red;
        }
       
    }

    @Override
    protected void    initViews() {
        // Must run before any method that touches the views, since every view field is null until
        // here; the cast fails with ClassCastException if the parent fragment is of another type.
        loginFragment = (LoginByNormalFragment) getParentFragment();
        mPresenter = new LoginByPhonePresenter(this);
        isDebug = AppModule.getInstance().isDebug;
        pageRl = mRootView.findViewById(R.id.page_rl);
        pageRl.setOnClickListener(this);
        phoneEditText = mRootView.findViewById(R.id.user_phone_num_edt);
        smsCodeEditText = mRootView.findViewById(R.id.sms_code_edt);
        tvPhoneHint = mRootView.findViewById(R.id.tv_user_phone_hint);
        tvSmsCodeHint = mRootView.findViewById(R.id.tv_sms_code_hint);
        ivPhoneClear = mRootView.findViewById(R.id.iv_phone_clear);
        ivPhoneClear.setOnClickListener(this);
        ivSmsCodeClear = mRootView.findViewById(R.id.iv_sms_code_clear);
        ivSmsCodeClear.setOnClickListener(this);
        getSmsBtn = mRootView.findViewById(R.id.btn_get_sms_code);
        getSmsBtn.setOnClickListener(this);
        loginBtn = mRootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        tvLoginContent = mRootView.findViewById(R.id.tv_login_content);
        tvLoginContent.setOnClickListener(this);
        tvPrivatePolicy = mRootView.findViewById(R.id.tv_private_policy);
        tvPrivatePolicy.setOnClickListener(this);
        tvForgetPaddword = mRootView.findViewById(R.id.tv_forget_paddword);
        tvForgetPaddword.setOnClickListener(this);
        xieyiCb = mRootView.findViewById(R.id.xieyi_cb);
        // The get-code button starts disabled, and only the phone text watcher can enable it.
        getSmsBtn.setEnabled(false);

        int buttonColor = AppModule.getInstance().pageThemes == 0 ? R.color.c_login_button :R.color.c_login_button_red;

        // Span offsets are fixed character indices into the string resources, so they must be
        // updated whenever the text in those resources changes; setSpan throws if a resource is
        // shorter than an end index. With policyStyle 1 the builder is replaced by a different
        // string, and an extra user-agreement link is added before the shared spans.
        SpannableStringBuilder    spannable = new SpannableStringBuilder(getText(R.string.text_private_policy));
        if (AppModule.getInstance().policyStyle == 1) {
             spannable = new SpannableStringBuilder(getText(R.string.text_private_user_policy));
             spannable.setSpan(new TextUesrPolicy(), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttonColor)),  25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             spannable.setSpan(new StyleSpan(Typeface.BOLD),  25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The privacy link and the user-agreement link below are applied in both policy styles, so
        // both strings must place those words at the same offsets.
        spannable.setSpan(new TextClick(), 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttonColor)),  17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),  17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new TextUesrPolicy(), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttonColor)),  10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),  10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, touches on the TextView would not reach the ClickableSpans
        // and the links would only show their colour.
        tvPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivatePolicy.setText(spannable);
        // Returning false lets the default IME action still run after the keyboard is hidden.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hiddenCountRl();
                return false;
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables both buttons but sets the tag to true, so typing again
                // can re-enable get-code unless a countdown holds smsBtnEnabled false.
                if (ObjectUtils.isEmpty(s.toString())) {
                    ivPhoneClear.setVisibility(View.GONE);
                    tvPhoneHint.setVisibility(View.GONE);
                    if (AppModule.getInstance().pageThemes == 0) {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    }
                    loginBtn.setEnabled(false);
                    getSmsBtn.setEnabled(false);
                    getSmsBtn.setTag(true);
                } else {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                    tvPhoneHint.setVisibility(View.VISIBLE);
                    String phone = phoneEditText.getText().toString().replaceAll(" ","");
                    // The tag is null before any send, false while a request or countdown is
                    // running, and true when idle. With tag true the button is enabled only for
                    // exactly 11 digits after spaces are removed: "139 1234 5678" becomes 11
                    // digits and enables it, while 10 digits disable it. With a null tag any
                    // non-empty text is enough.
                    if ((getSmsBtn.getTag() == null ||
                            ((Boolean) getSmsBtn.getTag() && phone.length() == 11 ))
                            && smsBtnEnabled) {
                        getSmsBtn.setEnabled(true);
                        getSmsBtn.setTag(true);
                    } else {
                        getSmsBtn.setEnabled(false);
                        // The tag is reset to true even when the button is disabled, so the next
                        // edit that reaches 11 digits can enable it; during a countdown each tick
                        // sets it back to false.
                        getSmsBtn.setTag(true);
                    }
                }
            }
        });

        smsCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only when both fields are non-empty; the number's format is
                // checked later, in login(), not here.
                if (ObjectUtils.isEmpty(s.toString())) {
                    if (AppModule.getInstance().pageThemes == 0) {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    }
                    loginBtn.setEnabled(false);
                    ivSmsCodeClear.setVisibility(View.GONE);
                    tvSmsCodeHint.setVisibility(View.GONE);
                } else {
                    ivSmsCodeClear.setVisibility(View.VISIBLE);
                    tvSmsCodeHint.setVisibility(View.VISIBLE);
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString().replaceAll(" ",""))){
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });

        // The clear icon shows only while the field has focus and text; when focus leaves this
        // field and the code field does not have it, the keyboard is hidden. The code-field
        // listener below mirrors this.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString())) {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                    } else {
                        ivPhoneClear.setVisibility(View.GONE);
                    }
                } else {
                    if (ivPhoneClear != null) {
                        ivPhoneClear.setVisibility(View.GONE);
                    }
                    if (!smsCodeEditText.hasFocus()) {
                        if (phoneEditText != null) {
                            KeyboardUtils.hideSoftInput(smsCodeEditText);
                        }
                    }
                }
            }
        });

        smsCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (ObjectUtils.isNotEmpty(smsCodeEditText.getText().toString())) {
                        ivSmsCodeClear.setVisibility(View.VISIBLE);
                    } else {
                        ivSmsCodeClear.setVisibility(View.GONE);
                    }
                } else {
                    if (ivSmsCodeClear != null) {
                        ivSmsCodeClear.setVisibility(View.GONE);
                    }
                    if (!phoneEditText.hasFocus()) {
                        if (smsCodeEditText != null) {
                            KeyboardUtils.hideSoftInput(smsCodeEditText);
                        }
                    }
                }
            }
        });

    }

    /**
     * setText fires the phone TextWatcher, so the clear icon, hint and button states update as if
     * the number had been typed.
     */
    public void setPhoneNumber(String number) {
        phoneEditText.setText(number);
    }

    //启动定时器是否可以点击
    private boolean smsBtnEnabled = true;
    /**
     * Created anew on each successful code send in getAuthCode, and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    
    //    刷新token
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AccessTokenInfo info) {
        // The sticky subscription means that on register, the latest AccessTokenInfo, if there is
        // one, is delivered at once on the main thread. A non-empty token retries the pending call
        // with the current field contents. An empty token ends the loading state and, on the code
        // path, unlocks the get-code button.
        if (isSmsRefsh) {
            if (ObjectUtils.isNotEmpty(info.getAccessToken())) {
                String phone = phoneEditText.getText().toString().replaceAll(" ","");
                mPresenter.getSmsCode(phone);
            } else {
                hideLoading();
                getSmsBtn.setEnabled(true);
                getSmsBtn.setTag(true);
            }
        } else {
            if (ObjectUtils.isNotEmpty(info.getAccessToken())) {
                String phone = phoneEditText.getText().toString().replaceAll(" ","");
                mPresenter.doLoginBySmsCode(phone, smsCodeEditText.getText().toString());
            } else {
                hideLoading();
            }
        }
        // Unregistering after one event keeps later token posts from repeating the retry; every
        // register in the two refresh helpers relies on this.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The flags are set before register because a sticky event may be delivered inside register()
     * itself, and onDataSynEvent must already see isSmsRefsh true.
     */
    private void refshTokenAndGetSmsCode() {
        isRefsh = true;
        isSmsRefsh = true;
        EventBus.getDefault().register(this);
        ((LoginByNormalFragment)getParentFragment()).refReshTokenInfo();
    }
    /**
     * This is the login counterpart of the helper above: isSmsRefsh false makes onDataSynEvent
     * retry doLoginBySmsCode once the parent has refreshed the token.
     */
    private void refshTokenAndLogin() {
        isRefsh = true;
        isSmsRefsh = false;
        EventBus.getDefault().register(this);
        loginFragment.refReshTokenInfo();
    }

    public void clearFocus() {

    }
    
    /**
     * Hides the keyboard from whichever field has focus, falling back to the page layout, then
     * asks the page layout to take focus so the edit fields can lose it, which hides their clear
     * icons through the focus listeners.
     */
    public void hiddenCountRl() {
        if (phoneEditText != null && phoneEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(phoneEditText);
        } else if (smsCodeEditText != null && smsCodeEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(smsCodeEditText);
        } else if (pageRl != null ) {
            KeyboardUtils.hideSoftInput(pageRl);
        }
        if ( pageRl != null ) {
            pageRl.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        // Login needs the agreement checkbox to be ticked, but requesting a code does not.
        if (view.getId() == R.id.page_rl) {
           hiddenCountRl();
        } else if (view.getId() == R.id.iv_phone_clear) {
           phoneEditText.setText("");
        } else if (view.getId() == R.id.iv_sms_code_clear) {
            smsCodeEditText.setText("");
        } else if (view.getId() == R.id.btn_get_sms_code) {
           getSms();
        } else if (view.getId() == R.id.btn_login) {
            if (!xieyiCb.isChecked()) {
                ToastUtils.showToast(getString(R.string.text__policy_hint));
            } else {
                login();
            }
        } else if (view.getId() == R.id.tv_forget_paddword) {
            forgetAccount();
        } else if (view.getId() == R.id.tv_login_content) {
            loginContent();
            ZhugeSDKHelper.trackPageView("LoginCenter_点击登录说明","LoginCenter","无");
        } 
    }
    
    /**
     * The checks run in order (number format, then network), and a toast ends the flow on the
     * first failure. The button is then locked with tag false before the request, so repeated taps
     * cannot send twice. With no cached token, the token is refreshed first and the request is
     * sent afterwards by onDataSynEvent. Otherwise isRefsh is cleared, so one "401" reply may
     * still trigger a refresh.
     */
    private void getSms() {
        String phone = phoneEditText.getText().toString().replaceAll(" ","");
        // Needs 11 characters: a 1, then a digit from 3 to 9, then nine digits. For example,
        // "13912345678" matches and "12912345678" fails.
        if (!RegexUtils.isMatch("^1[3456789]\\d{9}$", phone)) {
            ToastUtils.showToast(R.string.text_phone_number_err);
            return;
        }
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err_get_sms_code);
            return;
        }
        showLoading();
        getSmsBtn.setEnabled(false);
        // A false tag stops the phone TextWatcher from re-enabling the button while the request is
        // pending.
        getSmsBtn.setTag(false);
        if (mPresenter.getCacheAccessTokenInfo() == null) {
            refshTokenAndGetSmsCode();
        } else {
            isRefsh = false;
            mPresenter.getSmsCode(phone);
        }
    }
    /**
     * Checks the fields and the network in order, showing the first failure as a toast. It does
     * not check for a cached token; if the token is missing or stale, a "401" reply starts the
     * refresh through loginData.
     */
    public void login() {
        String phone = phoneEditText.getText().toString().replaceAll(" ","");
        if (ObjectUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.text_phone_empoty);
            return;
        }
        if (!RegexUtils.isMatch("^1[3456789]\\d{9}$", phone)) {
            ToastUtils.showToast(R.string.text_phone_number_err);
            return;
        }
        if (ObjectUtils.isEmpty(smsCodeEditText.getText().toString())) {
            ToastUtils.showToast(R.string.text_auth_code_empoty);
            return;
        }
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
            return;
        }
        showLoading();
        isRefsh = false;
        mPresenter.doLoginBySmsCode(phone, smsCodeEditText.getText().toString());
    }

    /**
     * The modal takes the full screen height while the status bar is visible; otherwise the action
     * bar height is subtracted.
     */
    public void forgetAccount() {
        ForgetFragment forget = ForgetFragment.newInstance();
        int height = 0;
        if (BarUtils.isStatusBarVisible(getActivity())) {
            height = ScreenUtils.getScreenHeight();
        } else {
            height = ScreenUtils.getScreenHeight() - BarUtils.getActionBarHeight();
        }
        this.pushModalFragment(ModalDirection.BOTTOM, height, forget);
    }

    /**
     * Opens the login explanation page in LoginWebActivity and asks for no result back; isDebug
     * picks the URL.
     */
    public void loginContent() {
        String open_url = isDebug ? CommonStringUtil.DEBUG_URL_LOGIN_CONTENT :CommonStringUtil.RELEASE_URL_LOGIN_CONTENT;
        Intent intent = new Intent(getContext(),
                LoginWebActivity.class);
        intent.putExtra("open_url", open_url);
        intent.putExtra("neet_result_tag", false);
        startActivity(intent);
    }
    
    
    /**
     * Link span for the privacy policy. It records a tracking event and opens the matching debug
     * or release page.
     */
    class TextClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            ZhugeSDKHelper.trackPageView("LoginCenter_点击隐私策略","LoginCenter","无");
            String open_url = isDebug ? CommonStringUtil.DEBUG_URL_LOGIN_PRIVATE : CommonStringUtil.RELEASE_URL_LOGIN_PRIVATE;
            Intent intent = new Intent(getContext(),
                    LoginWebActivity.class);
            intent.putExtra("open_url", open_url);
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }

        /**
         * Not calling super skips ClickableSpan's default link colour and underline; the
         * ForegroundColorSpan set in initViews supplies the colour.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span for the user agreement. It behaves like TextClick but records no tracking event.
     */
    class TextUesrPolicy extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            String open_url = isDebug ? CommonStringUtil.DEBUG_URL_LOGIN_USER_AGREEMENT : CommonStringUtil.RELEASE_URL_LOGIN_USER_AGREEMENT;
            Intent intent = new Intent(getContext(),
                    LoginWebActivity.class);
            intent.putExtra("open_url", open_url);
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the presenter's login reply. A "401" keeps the loading state on while the token
     * refresh runs, and the retry then comes back here. Every other failure ends loading and
     * either shows the parent's binding error or lets ShowUserCenter pick a toast or dialog from
     * the code.
     */
    @Override
    public void loginData(String code, String msg, UserInfo userBean) {
        String phone = phoneEditText.getText().toString().replaceAll(" ","");
        // Success needs both code "200" and a non-empty user. The global ada and jws are then
        // stored, the phone is saved through the presenter, a setLoginUser event is posted, and
        // the parent is told last.
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userBean)) {
            AppModule.getInstance().ada = userBean.getAda();
            AppModule.getInstance().jws = userBean.getJws();
            userBean.setLoginType(3);
            mPresenter.insertOrUpdateDbData(phone, "");
            LoginInfo.LoginUser user = new LoginInfo.LoginUser();
            user.setName(phone);
            postEven(new LoginEven<>("setLoginUser", user));
            loginFragment.setLoginSuccess(userBean);
        } else if ("401".equals(code) && !isRefsh) {
            this.userBean = userBean;
            refshTokenAndLogin();
        } else {
            this.userBean = userBean;
            hideLoading();
            if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(code)) {
                loginFragment.showTopErr(0);
            } else {
                // The dialog callbacks come from getCallBackList, so the positions of callBack,
                // callBack3 and callBack4 in that list must stay as they are.
                ShowUserCenter showUserCenter = new ShowUserCenter(getActivity(), loginFragment.getILoginNormalView(), getCallBackList(), 3);
                if (userBean != null) {
                    showUserCenter.setAda(userBean.getAda());
                    // tempAda is kept apart from userBean because callBack4 may rebuild userBean
                    // and then needs this value.
                    tempAda = userBean.getAda();
                    AppModule.getInstance().jws = userBean.getJws();
                }
                showUserCenter.showToastOrDialog(code);
            }
        }
    }
    private String tempAda;

    /**
     * Builds a new list on each call. The null entry in the second position keeps callBack3 and
     * callBack4 in the third and fourth positions.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> callBackList = new ArrayList<>();
        callBackList.add(callBack);
        callBackList.add(null);
        callBackList.add(callBack3);
        callBackList.add(callBack4);
        return callBackList;
    }


    /**
     * Placed fourth in getCallBackList. Choice 0 attaches tempAda to the user, creating one if
     * needed, saves that ada through the presenter, and reports a failure to the parent with the
     * temporary-membership error code, a title, the ada and the global jws.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack4 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int i, boolean isChecked) {
            if (i == 0) {
                if (userBean == null) {
                    userBean = new UserInfo();
                }
                userBean.setAda(tempAda);
                userBean.setLoginType(0);
                mPresenter.insertOrUpdateDbData(tempAda, "");
                loginFragment.setLoginFail(loginFragment.getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(), getString(R.string.text_ada_time_out_title), tempAda, AppModule.getInstance().jws));
            }
        }
    };

    /**
     * Opens the registration web page and asks for a result. The unionId parameter is added only
     * when one is set.
     */
    private void regByUrl(String regUrl) {
        String.format(regUrl, AppModule.getInstance().app_channel_id);
        String url = regUrl;
        // The url already carries a query string from callBack3, so the extra parameter is joined
        // with & rather than ?.
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            url += "&unionId="+AppModule.getInstance().unionId;
        }
        Intent intent = new Intent(getContext(),
                LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        // Started from the host activity, so the result goes to the activity's onActivityResult
        // under OPEN_WEBVIEW_TAG rather than to this fragment's.
        getActivity().startActivityForResult(intent, LoginByNormalFragment.OPEN_WEBVIEW_TAG);
    }

    /**
     * Handles the presenter's reply to a code request. A "401" with no refresh yet starts one and
     * leaves the button locked and loading shown. Other failures unlock the button and show either
     * a network toast or a general toast.
     */
    @Override
    public void getAuthCode(String code, String msg, SmsInfo smsInfo) {
        if ("200".equals(code) && smsInfo != null) {
            hideLoading();
            ToastUtils.showToast(R.string.text_auth_code_sent);
            if (isDebug) {
                LogUtils.w(TAG, "验证码："+smsInfo.getSmsCode());
                smsCodeEditText.setText(smsInfo.getSmsCode());
            }
            smsBtnEnabled = false;
            // The countdown runs for 60 000 ms and ticks every 1 000 ms. While it runs,
            // smsBtnEnabled false keeps the phone watcher from enabling the button; onFinish
            // restores the button, its text, the tag and the flag.
            timer = new CountDownTimer(1 * 60 * 1000, 1 * 1000) {
                @Override
                public void onTick(long l) {
                    // Integer division shows whole seconds; for example, 42 500 ms left shows
                    // "42s".
                    getSmsBtn.setText((l / 1000)+"s");
                    getSmsBtn.setTag(false);
                }
                @Override
                public void onFinish() {
                    getSmsBtn.setEnabled(true);
                    getSmsBtn.setText(R.string.text_auth_code_again);
                    getSmsBtn.setTag(true);
                    smsBtnEnabled = true;
                }
            };
            timer.start();
        } else if ("401".equals(code) && !isRefsh) {
            refshTokenAndGetSmsCode();
        } else {
            hideLoading();
            getSmsBtn.setEnabled(true);
            getSmsBtn.setTag(true);
            // The error enum values are compared as strings against the code, because the code
            // arrives as a String.
            if (MyErrcodeEnum.CODE_NO_NET.getVal().toString().equals(code) || MyErrcodeEnum.CODE_TIMEOUT.getVal().toString().equals(code)) {
                ToastUtils.showToast(R.string.text_network_err_get_sms_code);
            } else {
                ToastUtils.showToast(R.string.text_get_sms_code_other_err);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
