/*
 * Drives a sign-in screen that accepts either a 10-character number starting with 09 or a
 * 7-character account ID not starting with 0, plus a password, and reports results to the hosting
 * TWLoginActivity. Input listeners keep the login button enabled only while both fields are
 * non-empty and the agreement box is checked. They also filter a dropdown of stored accounts as
 * the user types. login() validates the input, makes sure an access token exists (refreshing it
 * through the activity and a sticky EventBus event if not), then calls the presenter, whose
 * replies arrive in loginData or loginByPhoneData. Those callbacks branch on the response code and
 * on which returned households have a bound phone, opening binding or password pages, a household
 * picker, or reporting success; a 401 reply triggers one refresh and retry, tracked by isRefsh.
 */
package com.welnodor.logincenter.module.twlogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.adapter.AcountAdapter;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.TWErrorCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.RecyclerviewUtils;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleTWDiloag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view and as the single click listener for its buttons and links; it
 * casts getActivity() to TWLoginActivity throughout, so it must be hosted by that activity.
 */
public class TWLoginByAdaFragment extends BaseFragment implements TWILoginAdaView, View.OnClickListener,IShowErrorInfo {


    private static final String LOG_TAG = "LoginByAdaFragment";
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TWLoginByAdaPresenter mPresenter;
    private AcountAdapter mAdapter;
    private RelativeLayout pageRl;
    Button loginBtn, changeLoginBtn;
    private ImageView ivPhoneClear;
    private TextView tvPhoneHint;
    private TextView tvPasswordHint;
    private ImageView ivPasswordClear;
    private ImageView ivPasswordChange;
    private TextView tvLoginContent;
    private TextView tvPrivatePolicy;
    private TextView tvForgetPaddword;
    private LinearLayout llErrorView;
    private TextView tvErrorView;
    /**
     * Read once in initViews; TextClick uses it to pick the debug or release privacy-policy URL.
     */
    private boolean isDebug;
    private UserInfo userInfo;
    /**
     * Account ID from the latest error reply that carried one; RenewalTextClick passes it to the
     * activity when the renewal link in the time-out error is tapped.
     */
    private String tempAda;
    private CheckBox xieyiCb;
    private RecyclerView mRecyclerView;

    /**
     * True while the current attempt follows a token refresh; a 401 reply then goes to the error
     * path instead of refreshing again, so a rejected token cannot loop refresh and retry without
     * end.
     */
    private boolean isRefsh = false;


    /**
     * Tapping a stored-account row decrypts its saved user name and fills the account field with
     * it.
     */
    AcountAdapter.OnRecyclerViewItemClickListener listener = new AcountAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            DbUserInfo dbUserInfo = mAdapter.getItem(position);
            autoInputPhone(AESHelper.Decrypt(dbUserInfo.getUserName()));
        }
    };

    /**
     * Set in handlerHasSpouse when neither household has a bound phone, and reset on every
     * successful account-ID login reply.
     */
    boolean isAllNoBindPhone;

    public static TWLoginByAdaFragment newInstance() {
        return new TWLoginByAdaFragment();
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_tw_fragment_login_ada;
    }

    /**
     * Binds the views, prefills the first stored account, builds the privacy-policy link and only
     * then attaches the input listeners; because they are attached last, the prefill's setText
     * runs none of them.
     */
    @Override
    protected void initViews() {
        isDebug = AppModule.getInstance().isDebug;
        mPresenter = new TWLoginByAdaPresenter(this);


        pageRl = mRootView.findViewById(R.id.page_rl);
        pageRl.setOnClickListener(this);
        phoneEditText = mRootView.findViewById(R.id.user_phone_num_edt);

        passwordEditText = mRootView.findViewById(R.id.user_password_edt);
        mRecyclerView = mRootView.findViewById(R.id.user_count_rc_view);

        ivPhoneClear = mRootView.findViewById(R.id.iv_phone_clear);
        ivPhoneClear.setOnClickListener(this);
        tvPhoneHint = mRootView.findViewById(R.id.tv_user_phone_hint);
        tvPasswordHint = mRootView.findViewById(R.id.tv_user_password_hint);

        ivPasswordClear = mRootView.findViewById(R.id.iv_password_clear);
        ivPasswordClear.setOnClickListener(this);
        ivPasswordChange = mRootView.findViewById(R.id.iv_see_password);
        ivPasswordChange.setOnClickListener(this);

        loginBtn = mRootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        changeLoginBtn = mRootView.findViewById(R.id.btn_change_login);
        changeLoginBtn.setOnClickListener(this);
        llErrorView = mRootView.findViewById(R.id.tv_error_ll);
        tvErrorView = mRootView.findViewById(R.id.tv_error_view);

        tvLoginContent = mRootView.findViewById(R.id.tv_login_content);
        tvLoginContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLoginContent.setOnClickListener(this);
        tvPrivatePolicy = mRootView.findViewById(R.id.tv_private_policy);
        tvPrivatePolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivatePolicy.setOnClickListener(this);

        tvForgetPaddword = mRootView.findViewById(R.id.tv_forget_paddword);
        tvForgetPaddword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPaddword.setOnClickListener(this);


        xieyiCb = mRootView.findViewById(R.id.xieyi_cb);
        // Ticking or unticking the agreement box re-evaluates the login button: it is enabled only
        // when the box is checked and both fields are non-empty, the same rule the two text
        // watchers apply.
        xieyiCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginBtn.setEnabled(isChecked && ObjectUtils.isNotEmpty(phoneEditText.getText().toString())
                        && ObjectUtils.isNotEmpty(passwordEditText.getText().toString()));
            }
        });


        // The presenter's stored accounts seed the dropdown adapter; the first entry, if any, also
        // becomes the prefilled account.
        List<DbUserInfo> mDatas = mPresenter.getDbDataList();

        //首次登陆 db->null
        if (mDatas != null && mDatas.size() > 0) {
            autoInputPhone(AESHelper.Decrypt(mDatas.get(0).getUserName()));
        }

        mAdapter = new AcountAdapter(getActivity(), mDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(listener);

        //隐私策略
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getText(R.string.text_private_policy));
        // Characters 18 through 23 of the policy text become a link to the privacy page and are
        // then coloured and bolded over the same range, so the resource text must be at least 24
        // characters or setSpan throws.
        spannableStringBuilder.setSpan(new TextClick(), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorId;
        // pageThemes 0 uses the standard button colour and any other value the red variant;
        // showError and the text watchers choose between the same pair.
        if (AppModule.getInstance().pageThemes == 0) {
            colorId = R.color.c_login_button;
        } else {
            colorId = R.color.c_login_button_red;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), colorId));
        spannableStringBuilder.setSpan(colorSpan, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link text
        // would render but not respond.
        tvPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivatePolicy.setText(spannableStringBuilder);

        initListener();

    }

    /**
     * Shows the error banner; only when the text equals the time-out message are its last two
     * characters turned into a bold, theme-coloured renewal link. Comparing from the resource side
     * means a null errTxt falls to the plain branch.
     */
    @Override
    public void showError(String errTxt) {
        llErrorView.setVisibility(View.VISIBLE);

        if (getString(R.string.text_tw_ada_time_out_content).equals(errTxt)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(errTxt);
            // Example: for a 20-character message the span runs from index 18 up to 20, covering
            // the final two characters.
            spannableStringBuilder.setSpan(new RenewalTextClick(), errTxt.length() - 2, errTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int colorId;
            if (AppModule.getInstance().pageThemes == 0) {
                colorId = R.color.c_login_button;
            } else {
                colorId = R.color.c_login_button_red;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), colorId));
            spannableStringBuilder.setSpan(colorSpan, errTxt.length() - 2, errTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), errTxt.length() - 2, errTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvErrorView.setMovementMethod(LinkMovementMethod.getInstance());
            tvErrorView.setText(spannableStringBuilder);
        } else {
            tvErrorView.setText(errTxt);
        }
    }

    /**
     * Called before a login attempt and before opening web pages, so an old error does not stay on
     * screen.
     */
    public void hiddenTopErr() {
        llErrorView.setVisibility(View.GONE);
    }

    /**
     * Fills the account field and shows the hint that matches its length. Once listeners exist,
     * setText runs the phone watcher, which shows the clear icon, sets the generic hint and may
     * open the dropdown; the following lines override all three, so they must come after setText.
     */
    private void autoInputPhone(String txt) {
        phoneEditText.setText(txt);

        ivPhoneClear.setVisibility(View.GONE);
        tvPhoneHint.setVisibility(View.VISIBLE);
        String phoneTxt = phoneEditText.getText().toString().replaceAll(" ", "");
        // After removing spaces, 10 characters gets the phone hint, 4 to 14 the account hint,
        // anything else the generic hint; "0912 345 678" becomes "0912345678" and shows the phone
        // hint, while "1234567" shows the account hint.
        if (phoneTxt.length() == 10) {
            tvPhoneHint.setText(R.string.text_account_phone_hint);
        } else if (phoneTxt.length() > 3 && phoneTxt.length() < 15) {
            tvPhoneHint.setText(R.string.text_account_ada_hint);
        } else {
            tvPhoneHint.setText(R.string.text_account_hint);
        }

        hiddenCount();
    }

    /**
     * Attaches the watchers and focus listeners that keep icons, hints, dropdown and login button
     * in step with the two fields.
     */
    private void initListener() {
        // Row height for the dropdown, read once and reused each time the list is resized.
        int height = this.getResources().getDimensionPixelOffset(R.dimen.item_acount_height);

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action on the account field closes the dropdown and keyboard; returning
                // false leaves the action's default handling in place.
                hiddenCount();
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
                // Empty account: hide the clear icon, hint and dropdown, reset the button
                // background for the theme and disable login.
                if (ObjectUtils.isEmpty(s.toString())) {
                    ivPhoneClear.setVisibility(View.GONE);
                    tvPhoneHint.setVisibility(View.INVISIBLE);

                    if (AppModule.getInstance().pageThemes == 0)
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    else
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    loginBtn.setEnabled(false);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                    tvPhoneHint.setVisibility(View.VISIBLE);
                    tvPhoneHint.setText(R.string.text_account_hint);
                    // Non-empty account: login is enabled only if the password is non-empty and
                    // the agreement box is checked.
                    if (ObjectUtils.isNotEmpty(passwordEditText.getText().toString()) && xieyiCb.isChecked()) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }

                    // The stored list is fetched again on each change and narrowed by shortList
                    // against the space-free text, which is also handed to the adapter; with no
                    // stored accounts the dropdown is left as it was.
                    List<DbUserInfo> mDatas = mPresenter.getDbDataList();

                    if (mDatas != null && mDatas.size() > 0) {

                        String newText = phoneEditText.getText().toString().replaceAll(" ", "");

                        List<DbUserInfo> newList = mPresenter.shortList(mDatas, newText);
                        mAdapter.setIndeString(newText);
                        mAdapter.updateItems(newList);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Resizes the shown list using the row height read at the top of
                        // initListener.
                        RecyclerviewUtils.setFolderHeight(mRecyclerView, 4, height);
                    }
                }
            }
        });


        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the clear icon and generic hint only when the field has
                // text.
                if (hasFocus) {
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString())) {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                        tvPhoneHint.setVisibility(View.VISIBLE);
                        tvPhoneHint.setText(R.string.text_account_hint);
                    } else {
                        ivPhoneClear.setVisibility(View.GONE);
                        tvPhoneHint.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // On losing focus, if the password field took focus only the dropdown is
                    // hidden, so the keyboard stays up for the password; otherwise hiddenCount
                    // also hides the keyboard and moves focus to the page.
                    if (ivPhoneClear != null)
                        ivPhoneClear.setVisibility(View.GONE);

                    if (passwordEditText.hasFocus()) {
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        hiddenCount();
                    }

                    // Leaving the field applies the same length rule as autoInputPhone; an empty
                    // field keeps its current hint visibility.
                    if (phoneEditText != null) {
                        String text = phoneEditText.getText().toString().replaceAll(" ", "");
                        if (ObjectUtils.isNotEmpty(text)) {
                            tvPhoneHint.setVisibility(View.VISIBLE);
                            if (text.length() == 10) {
                                tvPhoneHint.setText(R.string.text_account_phone_hint);
                            } else if (text.length() > 3 && text.length() < 15) {
                                tvPhoneHint.setText(R.string.text_account_ada_hint);
                            } else {
                                tvPhoneHint.setText(R.string.text_account_hint);
                            }
                        }
                    }
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Removes CJK Unified Ideographs (U+4E00 to U+9FFF) from the password; each delete
                // edits the Editable in place, which runs this watcher again on the shortened
                // text.
                int len = s.length();
                if (len > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        //匹配中文
                        if (c >= 0x4e00 && c <= 0x9fff) {
                            s.delete(i, i + 1);
                        }
                    }
                }
                // Empty password disables login and hides its clear icon and hint; otherwise login
                // is enabled only with a non-empty, space-free account and the agreement box
                // checked.
                if (ObjectUtils.isEmpty(s.toString())) {
                    if (AppModule.getInstance().pageThemes == 0)
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    else
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    loginBtn.setEnabled(false);
                    ivPasswordClear.setVisibility(View.GONE);
                    tvPasswordHint.setVisibility(View.INVISIBLE);
                } else {
                    ivPasswordClear.setVisibility(View.VISIBLE);
                    tvPasswordHint.setVisibility(View.VISIBLE);
                    String accountTxt = phoneEditText.getText().toString().replaceAll(" ", "");
                    if (ObjectUtils.isNotEmpty(accountTxt) && xieyiCb.isChecked()) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });


        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the password field hides the dropdown and puts the cursor after any
                // existing text.
                if (hasFocus) {
                    mRecyclerView.setVisibility(View.GONE);
                    String text = passwordEditText.getText().toString();

                    if (ObjectUtils.isNotEmpty(text)) {
                        ivPasswordClear.setVisibility(View.VISIBLE);
                        int len = text.length();
                        passwordEditText.setSelection(len);
                    } else {
                        ivPasswordClear.setVisibility(View.GONE);
                    }
                } else {
                    // Leaving it hides the clear icon; keyboard and focus are reset only if focus
                    // did not move to the account field.
                    if (ivPasswordClear != null)
                        ivPasswordClear.setVisibility(View.GONE);
                    if (!phoneEditText.hasFocus()) {
                        hiddenCount();
                    }
                }
            }
        });

    }

    /**
     * Dispatches the clicks registered in initViews by view id; the background tap closes dropdown
     * and keyboard, and each clear icon empties its field, whose watcher then disables login.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_rl) {
            hiddenCount();
        } else if (v.getId() == R.id.iv_phone_clear) {
            phoneEditText.setText("");
        } else if (v.getId() == R.id.iv_password_clear) {
            passwordEditText.setText("");
        } else if (v.getId() == R.id.iv_see_password) {
            // 密码可见切换未启用
        } else if (v.getId() == R.id.tv_forget_paddword) {
            forgetPassword();
        } else if (v.getId() == R.id.tv_login_content) {
            forgetAccount();
            // Records the tap with the analytics helper after opening the account-retrieval page.
            ZhugeSDKHelper.trackPageView("LoginCenter_点击登录说明", "LoginCenter", "无");
        } else if (v.getId() == R.id.btn_change_login) {
            ((TWLoginActivity) getActivity()).changeFragment();
        } else if (v.getId() == R.id.btn_login) {
            login();
        }
    }


    /**
     * Opens the forgot-password web page for this app channel. The request goes through the
     * activity's startActivityForResult, so the result is delivered to TWLoginActivity's
     * onActivityResult under OPEN_WEBVIEW_TAG.
     */
    public void forgetPassword() {
        hiddenTopErr();
        String appChannelId = AppModule.getInstance().app_channel_id;

        String newUrl = CommonStringUtil.BASE_URL + "alc/logincenter/forgetPassword?channelId=" + appChannelId;
        Intent intent = new Intent(getContext(), LoginWebActivity.class);
        intent.putExtra("open_url",
                newUrl);
        intent.putExtra("neet_result_tag", true);
        getActivity().startActivityForResult(intent, TWLoginActivity.OPEN_WEBVIEW_TAG);
    }
    /**
     * Same flow as forgetPassword but for the account-retrieval page.
     */
    public void forgetAccount() {
        hiddenTopErr();
        String appChannelId = AppModule.getInstance().app_channel_id;
        String newUrl = CommonStringUtil.BASE_URL + "alc/logincenter/retrieveAda?channelId=" + appChannelId;
        Intent intent = new Intent(getContext(), LoginWebActivity.class);
        intent.putExtra("open_url",
                newUrl);
        intent.putExtra("neet_result_tag", true);
        getActivity().startActivityForResult(intent, TWLoginActivity.OPEN_WEBVIEW_TAG);
    }

    /**
     * Checks in order: password shorter than 5 characters, then account format, then network. The
     * loading indicator is shown only after all pass and is hidden by the presenter callbacks, or
     * by onDataSynEvent when the refresh yields no token.
     */
    public void login() {
        hiddenTopErr();
        mRecyclerView.setVisibility(View.GONE);

        String username = phoneEditText.getText().toString().replaceAll(" ", "");

        if (passwordEditText.getText().toString().length() < 5) {
            showError(getString(R.string.text_tw_password_err));
        } else if ((!username.startsWith("0") && username.length() == 7) || (username.startsWith("09") && username.length() == 10)) {
            if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
                showError(getString(R.string.text_tw_network_err));
                return;
            }
            showLoading();
            // Without a cached token one is fetched first and the login runs from onDataSynEvent;
            // with one, the login starts at once with isRefsh cleared.
            if (mPresenter.getCacheAccessTokenInfo() == null) {
                refshTokenAndLogin();
            } else {
                doLogin(false);
            }
        } else {
            showError(getString(R.string.text_tw_erro_account));
        }
    }

    /**
     * Asks the activity to refresh the token and subscribes for the result; since the subscriber
     * is sticky, EventBus hands over the latest sticky AccessTokenInfo, if any, as soon as
     * register is called.
     */
    private void refshTokenAndLogin() {
        ((TWLoginActivity) getActivity()).refReshTokenInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * Handles one token result on the main thread, then unsubscribes so each refshTokenAndLogin
     * call gets a single delivery. A non-empty token retries the login with isRefsh set; an empty
     * one only hides the loading indicator and shows no message.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AccessTokenInfo accessTokenInfo) {
        if (ObjectUtils.isNotEmpty(accessTokenInfo.getAccessToken())) {
            doLogin(true);
        } else {
            hideLoading();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the dropdown, hides the keyboard from whichever field holds focus (or from the page
     * if neither does) and moves focus to the page layout, which runs the fields' focus-lost
     * listeners.
     */
    public void hiddenCount() {
        if (mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (phoneEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(phoneEditText);
        } else {
            if (passwordEditText.hasFocus()) {
                KeyboardUtils.hideSoftInput(passwordEditText);
            } else {
                KeyboardUtils.hideSoftInput(pageRl);
            }
        }
        pageRl.requestFocus();
    }
    /**
     * Moves focus off both input fields without touching the keyboard or dropdown.
     */
    public void clearFocus(){
        pageRl.requestFocus();
    }

    /**
     * Stores whether this attempt follows a refresh, then re-reads both fields and picks the call
     * by login's rule: 10 characters starting with 09 use the phone login, any other account the
     * account-ID login. Text edited during a token refresh is therefore what gets sent.
     */
    private void doLogin(boolean isRefsh) {
        this.isRefsh = isRefsh;
        String username = phoneEditText.getText().toString().replaceAll(" ", "");

        if (username.startsWith("09") && username.length() == 10) {
            mPresenter.doLoginByPhone(username, passwordEditText.getText().toString());
        } else {
            mPresenter.doLoginByAda(username, passwordEditText.getText().toString());
        }

    }


    private void setPasswordVisibility() {
        if (passwordEditText.hasFocus()) {
            ivPasswordClear.setVisibility(View.VISIBLE);
        } else {
            ivPasswordClear.setVisibility(View.GONE);
        }

        if (passwordEditText.isSelected()) {
            passwordEditText.setSelected(false);
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            ivPasswordChange.setImageResource(R.mipmap.icon_nosee_pass);
            passwordEditText.setSelection(passwordEditText.getText().length());
        } else {

            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivPasswordChange.setImageResource(R.mipmap.icon_see_pass);
            passwordEditText.setSelected(true);
            passwordEditText.setSelection(passwordEditText.getText().length());
        }

    }

    /**
     * Login result built by oneHouseLogin or handlerHasSpouse; the shared callBack reads it after
     * the bind dialog closes.
     */
    private UserInfo userBean;

    /**
     * Only the household picker's result is handled here: on RESULT_OK the chosen user is read
     * from the intent and reported to the activity as a success with the extra flag false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TWLoginActivity.OPEN_SELECT_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                userInfo = data.getParcelableExtra("tag_result_user_info");
                ((TWLoginActivity) getActivity()).setLoginSuccess(userInfo, false);
            }
        }
    }

    /**
     * Fills the account field from outside; the setText runs the phone watcher, which may open the
     * dropdown, so hiddenCount must come after it.
     */
    public void setAdaCount(String accoutTxt) {
        phoneEditText.setText(accoutTxt);
        hiddenCount();
    }


    /**
     * Handles the account-ID login reply. Success (code "200" with data) runs in order: a required
     * password change opens the change page and stops, an expired password shows a dialog and
     * stops, then a single household logs in directly and several go to handlerHasSpouse. A 401
     * before any refresh triggers one refresh; every other outcome goes to TWErrorCenter.
     */
    @Override
    public void loginData(String code, String msg, LoginInfo loginInfo) {

        String username = phoneEditText.getText().toString().replaceAll(" ", "");

        if ("200".equals(code) && ObjectUtils.isNotEmpty(loginInfo)) {
            hideLoading();
            isAllNoBindPhone = false;
            if ("Y".equals(loginInfo.getMustChangedPwd())) {
                WebUtil.updatePasswordByATL(getBaseActivity(), loginInfo.getChangePwdToken(), TWLoginActivity.OPEN_WEBVIEW_TAG);
                return;
            }
            //弹框是否需要修改密码
            if (updatePassWord(loginInfo, username)) return;

            // Without a spouse household, only the first entry of getUsersInfo is used.
            if (!loginInfo.isHasSpouse()) {
                oneHouseLogin(loginInfo.getUsersInfo().get(0), username);
            } else {
                handlerHasSpouse((ArrayList<LoginInfo.LoginUser>) loginInfo.getUsersInfo(), username);
            }

        } else if ("401".equals(code) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            hideLoading();
            TWErrorCenter baseErrCenter = new TWErrorCenter(getActivity(), this, null, 2);


            // The reply's account ID, when present, goes to the error center and is kept in
            // tempAda for the renewal link.
            if (loginInfo != null) {
                baseErrCenter.setAda(loginInfo.getAda());
                tempAda = loginInfo.getAda();
            }
            baseErrCenter.showToastOrDialog(code);
        }

    }

    /**
     * Returns true when the password is expired and a dialog was shown, telling loginData to stop;
     * the dialog then either opens the change page (button 0) or resumes the single or
     * multi-household flow. A cancel label is passed only when getIsForcedChangePwd is "N",
     * otherwise an empty one.
     */
    private boolean updatePassWord(LoginInfo loginInfo, String username) {
        if (loginInfo.isExpiredPwd()) {
            String cancelTxt;
            if ("N".equals(loginInfo.getIsForcedChangePwd())) {
                cancelTxt = getString(R.string.lc_tw_text_password_change_button_cancel);
            } else
                cancelTxt = "";

            SimpleTWDiloag.oKCancelDialog(getActivity(),
                    getString(R.string.lc_tw_text_password_change_title),
                    getString(R.string.lc_tw_text_password_change_centent),
                    getString(R.string.lc_tw_text_password_change_button_update),
                    cancelTxt, new SimpleTWDiloag.DialogTWSimpleCallBack() {
                        @Override
                        public void callBack(int switchIndex) {
                            if (switchIndex == 0) {
                                WebUtil.updatePasswordByATL(getBaseActivity(), loginInfo.getChangePwdToken(), TWLoginActivity.OPEN_WEBVIEW_TAG);
                            } else {
                                if (!loginInfo.isHasSpouse()) {
                                    oneHouseLogin(loginInfo.getUsersInfo().get(0), username);
                                } else {
                                    handlerHasSpouse((ArrayList<LoginInfo.LoginUser>) loginInfo.getUsersInfo(), username);
                                }
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Single-household success: saves the typed account and password through the presenter and
     * gives the activity a UserInfo with login type 2 and the user's ticket, then reports success,
     * or opens the binding page with type 1 when no phone is bound.
     */
    private void oneHouseLogin(LoginInfo.LoginUser user, String userName) {
        LogUtils.w(LOG_TAG, "单户籍");
        userBean = new UserInfo();
        mPresenter.insertOrUpdateDbData(userName, passwordEditText.getText().toString());
        userBean.setLoginType(2);
        userBean.setUserTicket(user.getUserTicket());
        ((TWLoginActivity) getActivity()).setUserInfo(userBean);
        if (!user.isBindPhone()) {
            hiddenTopErr();
            WebUtil.openBindAdaByATL(getBaseActivity(), user.getUserTicket(), 1, TWLoginActivity.OPEN_WEBVIEW_TAG);
        } else {
            ((TWLoginActivity) getActivity()).setLoginSuccess(userBean);
        }
    }

    /**
     * Multi-household success, reading entries 0 and 1, so the list needs at least two users. With
     * enableSelectHouse the account ID is stored on AppModule and the picker opens through the
     * fragment's startActivityForResult, so its result reaches onActivityResult here; otherwise
     * the outcome depends on which households have a bound phone.
     */
    private void handlerHasSpouse(ArrayList<LoginInfo.LoginUser> loginUsers, String userName) {
        LogUtils.w(LOG_TAG, "双户籍");
        userBean = new UserInfo();
        mPresenter.insertOrUpdateDbData(userName, passwordEditText.getText().toString());
        if (AppModule.getInstance().enableSelectHouse) {
            AppModule.getInstance().ada = userName;
            Intent intent = new Intent(getActivity(), TWSelectHouseActivity.class);
            intent.putExtra(TWSelectHouseActivity.USER_LIST_DATA_TAG, loginUsers);
            startActivityForResult(intent, TWLoginActivity.OPEN_SELECT_TAG);
        } else {
            //都绑定了手机号，就直接自动
            if (loginUsers.get(0).isBindPhone() && loginUsers.get(1).isBindPhone()) {
                // Both bound: the first household's ticket is used and success is reported at
                // once.
                LoginInfo.LoginUser user = loginUsers.get(0);
                userBean.setLoginType(2);
                userBean.setUserTicket(user.getUserTicket());
                ((TWLoginActivity) getActivity()).setUserInfo(userBean);
                ((TWLoginActivity) getActivity()).setLoginSuccess(userBean);
            } else {
                //都没有绑定手机号，就直接去绑定第一个户籍
                if (!loginUsers.get(0).isBindPhone() && !loginUsers.get(1).isBindPhone()) {
                    isAllNoBindPhone = true;
                } else {
                    isAllNoBindPhone = false;
                }

                // Neither bound: binding starts for the first household with type 0.
                if (isAllNoBindPhone) {

                    userBean.setLoginType(2);
                    userBean.setUserTicket(loginUsers.get(0).getUserTicket());
                    userBean.setAda(userName);
                    ((TWLoginActivity) getActivity()).setUserInfo(userBean);
                    WebUtil.openBindAdaByATL(getBaseActivity(), loginUsers.get(0).getUserTicket(), 0, TWLoginActivity.OPEN_WEBVIEW_TAG);
                } else {
                    //有用户没绑定手机号
                    for (int i = 0; i < loginUsers.size(); i++) {
                        // Exactly one household is unbound here, so the loop fills userBean from
                        // it and shows one dialog naming it through replaceUserName; the answer
                        // goes to the shared callBack field.
                        LoginInfo.LoginUser user = loginUsers.get(i);
                        if (!user.isBindPhone()) {
                            userBean.setLoginType(2);
                            userBean.setUserTicket(user.getUserTicket());
                            userBean.setAda(userName);
                            userBean.setMaster(user.isMaster());
                            ((TWLoginActivity) getActivity()).setUserInfo(userBean);
                            String bindPhoneContent = String.format(getString(R.string.lc_tw_text_ada_one_no_bind_content),
                                    replaceUserName(user.getName()));

                            SimpleTWDiloag.oKCancelDialog(getActivity(), getString(R.string.lc_tw_text_ada_one_no_bind_title),
                                    bindPhoneContent,
                                    getString(R.string.lc_tw_text_ada_no_bind_btn_sure),
                                    getString(R.string.lc_tw_text_ada_no_bind_btn_cancel), callBack);
                        }
                    }

                }
            }
        }
    }


    /**
     * Answer to the one-unbound-household dialog: button 0 opens binding with type 1 for a master
     * household and 2 otherwise; any other answer reports success with the ticket already in
     * userBean.
     */
    private SimpleTWDiloag.DialogTWSimpleCallBack callBack = new SimpleTWDiloag.DialogTWSimpleCallBack() {
        @Override
        public void callBack(int switchIndex) {
            if (switchIndex == 0) {
                ((TWLoginActivity) getActivity()).setUserInfo(userBean);
                int houseType = userBean.isMaster() ? 1 : 2;
                WebUtil.openBindAdaByATL(getBaseActivity(), userBean.getUserTicket(), houseType, TWLoginActivity.OPEN_WEBVIEW_TAG);
            } else {
                ((TWLoginActivity) getActivity()).setLoginSuccess(userBean);
            }
        }
    };


    /**
     * Masks a name for display: the second character becomes *, and for names longer than 3
     * characters everything from the third to the second-last becomes "...". "AB" gives "A*",
     * "ABC" gives "A*C", "ABCDE" gives "A*CDE" then "A*...E"; null or empty gives an empty string
     * and a single character is unchanged.
     */
    private String replaceUserName(String name) {
        String newUserName = "";
        if (!TextUtils.isEmpty(name)) {
            newUserName = name;
            if (name.length() > 1) {
                StringBuilder builder = new StringBuilder(newUserName);
                builder.replace(1, 2, "*");
                newUserName = builder.toString();
            }

            if (name.length() > 3) {
                StringBuilder builder = new StringBuilder(newUserName);
                builder.replace(2, newUserName.length() - 1, "...");
                newUserName = builder.toString();
            }
        }
        return newUserName;
    }


    /**
     * Handles the phone-number login reply. On success the user gets login type 1 and the
     * credentials are saved, but only if the space-free account is still 10 characters; otherwise
     * nothing further happens. A 401 before a refresh retries once, an unbound-account code shows
     * the account error, and other codes pass the reply's user and account ID to the activity and
     * TWErrorCenter.
     */
    @Override
    public void loginByPhoneData(String code, String msg, UserInfo userInfo) {
        hideLoading();
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userInfo)) {
            String username = phoneEditText.getText().toString().replaceAll(" ", "");
            if (username.length() == 10) {
                userInfo.setLoginType(1);
                mPresenter.insertOrUpdateDbData(username, passwordEditText.getText().toString());

                ((TWLoginActivity) getActivity()).setLoginSuccess(userInfo);
            }
        } else if ("401".equals(code) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            hideLoading();
            if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(code)) {
                showError(getString(R.string.text_tw_erro_account));
            } else {
                ((TWLoginActivity) getActivity()).setUserInfo(userInfo);
                TWErrorCenter baseErrCenter = new TWErrorCenter(getActivity(), this, null, 2);
                if (userInfo != null) {
                    baseErrCenter.setAda(userInfo.getAda());
                    tempAda = userInfo.getAda();
                }
                baseErrCenter.showToastOrDialog(code);
            }

        }
    }

    private void regByUrl(String url) {
        String appChannelId = AppModule.getInstance().app_channel_id;
        url = String.format(url, appChannelId);
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            url = url + "&unionId=" + AppModule.getInstance().unionId;
        }
        hiddenTopErr();
        Intent intent = new Intent(getContext(), LoginWebActivity.class);
        intent.putExtra("open_url", url);
        intent.putExtra("neet_result_tag", true);
        getActivity().startActivityForResult(intent, TWLoginActivity.OPEN_WEBVIEW_TAG);
    }

    /**
     * Empties the password field, whose watcher then disables the login button.
     */
    public void cleanPassword() {
        passwordEditText.setText("");
    }

    /**
     * Link span for the privacy-policy text; opens the debug or release policy page without asking
     * for a result. updateDrawState skips super, so neither the default link colour nor the
     * underline applies and the look comes from the spans set in initViews.
     */
    class TextClick extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            ZhugeSDKHelper.trackPageView("LoginCenter_点击隐私策略", "LoginCenter", "无");
            hiddenTopErr();
            String privateUrl;
            if (isDebug) {
                privateUrl = CommonStringUtil.DEBUG_URL_LOGIN_PRIVATE;
            } else {
                privateUrl = CommonStringUtil.RELEASE_URL_LOGIN_PRIVATE;
            }
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", privateUrl);
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span for the time-out message; asks the activity for an SSO token using tempAda, and
     * keeps ClickableSpan's default drawing.
     */
    class RenewalTextClick extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            LogUtils.w(LOG_TAG, "RenewalTextClick");
            LogUtils.w(LOG_TAG, "ada:" + tempAda);
            ((TWLoginActivity) getActivity()).getSSOToken(tempAda);

        }

    }

}
