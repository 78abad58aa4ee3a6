/*
 * Runs an account-or-phone-plus-password login form inside a parent LoginByNormalFragment, which
 * it relies on for token refresh, result reporting and error banners. Text and focus listeners
 * keep the clear buttons, hints, login button and a dropdown of AES-encrypted saved accounts in
 * step with what is typed. A login passes through several steps: login() validates input, a token
 * refresh over EventBus runs when no token is cached, then doLogin asks the presenter for an RSA
 * public key. getPswPublicKeyBack then encrypts the password and picks phone or account login, and
 * loginByPhoneData or loginData handles the reply. A first 401 triggers one refresh-and-retry,
 * guarded by isRefsh, and other failures go to ShowUserCenter together with four dialog callbacks.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.adapter.AcountAdapter;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.ShowUserCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.ModalDirection;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.module.login.base.BaseLoginFragment;
import com.welnodor.logincenter.module.login.presenter.LoginByAdaPresenter;
import com.welnodor.logincenter.module.login.view.ILoginAdaView;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.RecyclerviewUtils;
import com.welnodor.logincenter.utils.RsaUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.utils.WebUtil;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginByAdaFragment extends BaseLoginFragment implements ILoginAdaView, View.OnClickListener {


    private static final String LOG_TAG = "LoginByAdaFragment";
    private ImageView ivPhoneClear;
    /**
     * Host fragment, set in initViews; success, failure, token refresh, error banners and page
     * switches are all delegated to it.
     */
    private LoginByNormalFragment loginFragment;
    private LoginByAdaPresenter mPresenter;
    /**
     * Filled from the house-selection result in onActivityResult and handed to the host as the
     * logged-in user.
     */
    private UserInfo userInfo;
    private RecyclerView mRecyclerView;
    private AcountAdapter mAdapter;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView tvPhoneHint, tvPasswordHint;
    private ImageView ivPasswordClear;
    private ImageView ivPasswordChange;
    /**
     * Chooses between the debug and release page URLs in loginContent and in both clickable policy
     * spans.
     */
    private boolean isDebug;
    private RelativeLayout pageRl;
    Button loginBtn;
    private TextView tvLoginContent, tvForgetPaddword, tvPrivatePolicy;
    /**
     * Rebuilt at the start of every loginData call and read later by the dialog callbacks, so they
     * act on the most recent account-login result; it stays null until loginData has run once.
     */
    private UserInfo userBean;
    private CheckBox xieyiCb;
    /**
     * Request code shared by the bind page and the registration page; regByUrl starts its page
     * from the host activity, so that result goes to the activity.
     */
    public static final int OPEN_WEBVIEW_TAG = 333;

    /**
     * True when the current attempt was started after a token refresh; a 401 then goes to the
     * error branch instead of refreshing again, so a rejected token cannot loop.
     */
    private boolean isRefsh = false;

    public static LoginByAdaFragment newInstance() {
        return new LoginByAdaFragment();
    }

    @Override
    protected int attachLayoutRes() {
        // pageThemes 0 selects the default layout, and any other value selects the red variant;
        // the same test picks link colours and button backgrounds below.
        if (AppModule.getInstance().pageThemes == 0) {
            return R.layout.lc_fragment_login_ada;
        } else {
            return R.layout.lc_fragment_login_ada_red;
        }
    }

    @Override
    protected void initViews() {
        // The cast means this fragment must be hosted as a child of LoginByNormalFragment,
        // otherwise initViews throws ClassCastException.
        loginFragment = (LoginByNormalFragment) getParentFragment();
        isDebug = AppModule.getInstance().isDebug;
        mPresenter = new LoginByAdaPresenter(this);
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
        tvLoginContent = mRootView.findViewById(R.id.tv_login_content);
        tvLoginContent.setOnClickListener(this);
        tvPrivatePolicy = mRootView.findViewById(R.id.tv_private_policy);
        tvPrivatePolicy.setOnClickListener(this);
        tvForgetPaddword = mRootView.findViewById(R.id.tv_forget_paddword);
        tvForgetPaddword.setOnClickListener(this);
        xieyiCb = mRootView.findViewById(R.id.xieyi_cb);
        // The first saved record pre-fills the account field, and the same list backs the dropdown
        // adapter; with a null or empty list nothing is pre-filled.
        List<DbUserInfo> userCenters = mPresenter.getDbDataList();
        if (userCenters != null && userCenters.size() > 0) {
            DbUserInfo item = userCenters.get(0);
            String accout = item.getUserName();
            // Saved account names are stored AES-encrypted and are decrypted before display.
            accout = AESHelper.Decrypt(accout);
            autoInputPhone(accout);
        }
        mAdapter = new AcountAdapter(getActivity(), userCenters);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(listener);
        // Link colour follows the same theme switch as the layout.
        int buttColor = R.color.c_login_button;
        if (AppModule.getInstance().pageThemes != 0) {
            buttColor = R.color.c_login_button_red;
        }
        // Spans are placed at fixed character offsets, so changing either policy string resource
        // must keep the linked words at these positions; policyStyle 1 switches to another string
        // and adds a third link at 25 to 31 (six characters, end exclusive).
        SpannableStringBuilder builder = new SpannableStringBuilder(getText(R.string.text_private_policy));
        ForegroundColorSpan blueSpan;
        if (AppModule.getInstance().policyStyle == 1) {
            builder = new SpannableStringBuilder(getText(R.string.text_private_user_policy));
            TextUesrPolicy clickableSpanPolicy = new TextUesrPolicy();
            builder.setSpan(clickableSpanPolicy, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            blueSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttColor));
            builder.setSpan(blueSpan, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextClick clickableSpan = new TextClick();

        // Privacy-policy link over offsets 17 to 21, four characters, made clickable, coloured and
        // bold.
        builder.setSpan(clickableSpan, 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blueSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttColor));
        builder.setSpan(blueSpan, 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextUesrPolicy clickableSpanPolicy = new TextUesrPolicy();
        // User-agreement link over offsets 10 to 14, applied to whichever string was chosen above.
        builder.setSpan(clickableSpanPolicy, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blueSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), buttColor));
        builder.setSpan(blueSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to its ClickableSpans.
        tvPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivatePolicy.setText(builder);
        // Listeners are attached after the pre-fill, so filling the saved account does not fire
        // the text watcher and the dropdown stays hidden on first display.
        initListener();
    }

    /**
     * Classifies the account with spaces removed: "13812345678" (starts with 1, 11 chars) gets the
     * phone hint, "360123" (length 4 to 14) gets the account hint, and "123" gets the generic
     * hint. When called from a dropdown tap, setText first runs the watcher, which sets the
     * generic hint and reopens the list; the lines after it then overwrite the hint and
     * hiddenCount closes the list again.
     */
    private void autoInputPhone(String accout) {
        phoneEditText.setText(accout);
        ivPhoneClear.setVisibility(View.GONE);
        tvPhoneHint.setVisibility(View.VISIBLE);
        String account = phoneEditText.getText().toString().replaceAll(" ", "");
        if (account.startsWith("1") && account.length() == 11) {
            tvPhoneHint.setText(R.string.text_account_phone_hint);
        } else if (account.length() > 3 && account.length() < 15) {
            tvPhoneHint.setText(R.string.text_account_ada_hint);
        } else {
            tvPhoneHint.setText(R.string.text_account_hint);
        }
        hiddenCount();
    }

    /**
     * Dropdown tap: decrypts the stored name of the tapped record and fills it in like a pre-fill.
     */
    AcountAdapter.OnRecyclerViewItemClickListener listener = new AcountAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            DbUserInfo item = mAdapter.getItem(position);
            String accont = item.getUserName();
            accont = AESHelper.Decrypt(accont);
            autoInputPhone(accont);
        }
    };

    private void initListener() {
        // Read once and captured by the account watcher to size the dropdown.
        int mAcountItemHeight = getResources().getDimensionPixelOffset(R.dimen.item_acount_height);
        // Keyboard actions on the account field close the dropdown and keyboard; returning false
        // leaves the default action handling in place.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
            public void afterTextChanged(Editable editable) {
                String cur_text = editable.toString();
                // A lone "0" is erased, so the account cannot start with 0 when typed first;
                // clearing re-enters this watcher with empty text and runs the empty branch.
                if ((editable.toString().length() == 1) && cur_text.equals("0")) {
                    editable.clear();
                }
                // Empty account: clear button and hint hidden, button background reset for the
                // theme, login disabled, dropdown hidden.
                if (ObjectUtils.isEmpty(editable.toString())) {
                    ivPhoneClear.setVisibility(View.GONE);
                    tvPhoneHint.setVisibility(View.INVISIBLE);
                    if (AppModule.getInstance().pageThemes == 0) {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    }
                    loginBtn.setEnabled(false);
                    mRecyclerView.setVisibility(View.GONE);

                } else {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                    //输入文字的时候显示家户提示框
                    tvPhoneHint.setVisibility(View.VISIBLE);
                    tvPhoneHint.setText(R.string.text_account_hint);
                    // Login is enabled only while both fields hold text.
                    if (ObjectUtils.isNotEmpty(passwordEditText.getText().toString())) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                    // On each change the saved accounts are filtered by the presenter against the
                    // typed text (spaces removed), the typed text is passed to the adapter, and
                    // the list is shown.
                    List<DbUserInfo> dbUserInfos = mPresenter.getDbDataList();
                    if (dbUserInfos != null && dbUserInfos.size() > 0) {
                        String acount = phoneEditText.getText().toString().replaceAll(" ", "");
                        List<DbUserInfo> newlist = mPresenter.shortList(dbUserInfos, acount);
                        mAdapter.setIndeString(acount);
                        mAdapter.updateItems(newlist);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Sizes the dropdown with a count of 4 and the item height read in
                        // initListener.
                        RecyclerviewUtils.setFolderHeight(mRecyclerView, 4, mAcountItemHeight);
                    }
                }
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deletes characters in the CJK Unified Ideographs block, U+4E00 to U+9FFF; each
                // delete inside afterTextChanged re-enters this watcher with the shortened text.
                int length = editable.length();
                if (length > 0) {
                    // 去掉输入的中文字符
                    for (int i = 0; i < editable.length(); i++) {
                        char mChar = editable.charAt(i);
                        if (mChar >= '\u4e00' && mChar <= '\u9fff') {
                            editable.delete(i, i + 1);
                        }
                    }
                }
                // An empty password disables login whatever the account holds.
                if (ObjectUtils.isEmpty(editable.toString())) {
                    if (AppModule.getInstance().pageThemes == 0) {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.btn_bg_enabled_red);
                    }
                    loginBtn.setEnabled(false);
                    ivPasswordClear.setVisibility(View.GONE);
                    tvPasswordHint.setVisibility(View.INVISIBLE);

                } else {
                    ivPasswordClear.setVisibility(View.VISIBLE);
                    tvPasswordHint.setVisibility(View.VISIBLE);
                    // Spaces are stripped before the account check, so an account of only spaces
                    // counts as empty.
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString().replaceAll(" ", ""))) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the account field has focus, the generic hint is shown whenever it has
                // text.
                if (hasFocus) {
                    //焦点拿到的时候
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString())) {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                        tvPhoneHint.setVisibility(View.VISIBLE);
                        tvPhoneHint.setText(R.string.text_account_hint);
                    } else {
                        ivPhoneClear.setVisibility(View.GONE);
                        tvPhoneHint.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (ivPhoneClear != null) {
                        ivPhoneClear.setVisibility(View.GONE);
                    }
                    // If focus moved straight to the password field, only the dropdown is hidden
                    // so the keyboard stays open; otherwise hiddenCount also hides the keyboard.
                    if (passwordEditText.hasFocus()) {
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        hiddenCount();
                    }
                    if (phoneEditText != null) {
                        String phone = phoneEditText.getText().toString().replaceAll(" ", "");

                        // On leaving the field, the hint is chosen with the same
                        // phone/account/generic length rules as autoInputPhone.
                        if (ObjectUtils.isNotEmpty(phone)) {
                            tvPhoneHint.setVisibility(View.VISIBLE);
                            if (phone.startsWith("1") && phone.length() == 11) {
                                tvPhoneHint.setText(R.string.text_account_phone_hint);
                            } else if (phone.length() > 3 && phone.length() < 15) {
                                tvPhoneHint.setText(R.string.text_account_ada_hint);
                            } else {
                                tvPhoneHint.setText(R.string.text_account_hint);
                            }
                        }
                    }
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Focusing the password hides the dropdown and, when there is text, moves the
                // cursor to its end.
                if (hasFocus) {
                    //焦点拿到的时候
                    mRecyclerView.setVisibility(View.GONE);
                    String password = passwordEditText.getText().toString();
                    if (ObjectUtils.isNotEmpty(password)) {
                        ivPasswordClear.setVisibility(View.VISIBLE);
                        int length = password.length();
                        passwordEditText.setSelection(length);
                    } else {
                        ivPasswordClear.setVisibility(View.GONE);
                    }
                } else {
                    if (ivPasswordClear != null) {
                        ivPasswordClear.setVisibility(View.GONE);
                    }
                    // Keyboard and dropdown are closed only when neither field keeps focus.
                    if (!phoneEditText.hasFocus()) {
                        hiddenCount();
                    }
                }
            }
        });
    }

    /**
     * Dispatches taps by view id; the page background acts as a tap-outside that closes dropdown
     * and keyboard.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_rl) {
            hiddenCount();
        } else if (view.getId() == R.id.iv_phone_clear) {
            phoneEditText.setText("");
        } else if (view.getId() == R.id.iv_password_clear) {
            cleanPassword();
        } else if (view.getId() == R.id.iv_see_password) {
            setPasswordVisibility();
        } else if (view.getId() == R.id.tv_forget_paddword) {
            forgetAccount();
        } else if (view.getId() == R.id.tv_login_content) {
            loginContent();
            ZhugeSDKHelper.trackPageView("LoginCenter_点击登录说明", "LoginCenter", "无");
        } else if (view.getId() == R.id.btn_login) {
            // The agreement checkbox gates login; unchecked, only a toast is shown and login() is
            // not reached.
            if (!xieyiCb.isChecked()) {
                ToastUtils.showToast(getString(R.string.text__policy_hint));
                return;
            }
            login();
        }
    }

    /**
     * Lets the host read the agreement checkbox state.
     */
    public boolean getVolicyCheckBoxStatus() {
        return xieyiCb.isChecked();
    }

    /**
     * 忘记密码
     */
    public void forgetAccount() {
        // The modal takes the full screen height when the status bar is visible, otherwise the
        // screen height minus the action-bar height.
        ForgetFragment fragment = ForgetFragment.newInstance();
        pushModalFragment(ModalDirection.BOTTOM,
                (BarUtils.isStatusBarVisible(getActivity())) ? ScreenUtils.getScreenHeight() :
                        ScreenUtils.getScreenHeight() - BarUtils.getActionBarHeight(), fragment);
    }

    /**
     * 登录说明
     */
    public void loginContent() {
        // Opens the login-help page in LoginWebActivity without expecting a result; the URL
        // depends on isDebug.
        String open_url;
        if (isDebug) {
            open_url = CommonStringUtil.DEBUG_URL_LOGIN_CONTENT;
        } else {
            open_url = CommonStringUtil.RELEASE_URL_LOGIN_CONTENT;
        }
        Intent intent = new Intent(getContext(), LoginWebActivity.class);
        intent.putExtra("open_url", open_url);
        intent.putExtra("neet_result_tag", false);
        startActivity(intent);
    }

    public void cleanPassword() {
        passwordEditText.setText("");
    }

    public void clearFocus() {
    }

    private boolean count = false;

    /**
     * Validates in order: empty account, password length, account format and network, each
     * stopping with a toast or dialog before loading starts.
     */
    public void login() {
        mRecyclerView.setVisibility(View.GONE);
        String username = phoneEditText.getText().toString().replaceAll(" ", "");
        if (ObjectUtils.isEmpty(username)) {
            ToastUtils.showToast(R.string.text_phone_empoty);
            return;
        }
        String password = passwordEditText.getText().toString();
        // Password must be 6 to 15 characters inclusive; a 5- or 16-character password shows the
        // dialog and stops.
        if (password.length() < 6 || password.length() > 15) {
            SimpleDiloag.oKDialog(getActivity(), getString(R.string.text_password_net_err), ""
                    , getString(R.string.text_dialog_btn_know), null);
            return;
        }
        // Account must be all digits and at least 4 long, never 12 or 13 long, and 14 long only
        // with prefix "360": "36012345678901" passes, "12345678901234" and "123456789012" fail,
        // and "1234" passes.
        if (!RegexUtils.isMatch("[0-9]*", username)
                || username.length() < 4
                || username.length() == 13
                || username.length() == 12
                || (username.length() == 14 && !username.startsWith("360"))) {
            SimpleDiloag.oKDialog(getActivity(), getString(R.string.text_ada_err), ""
                    , getString(R.string.text_dialog_btn_know), null);
            return;
        }
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
            return;
        }
        // Loading stays visible through the token, key and login requests; the handlers below hide
        // it on failure paths.
        showLoading();
        // Without a cached token the login waits for a refresh and then runs with isRefsh true;
        // with one it runs directly with isRefsh false.
        if (mPresenter.getCacheAccessTokenInfo() == null) {
            refshTokenAndLogin();
        } else {
            doLogin(false);
        }
    }

    /**
     * Asks the host to refresh the token, then subscribes; because onDataSynEvent is sticky, the
     * latest AccessTokenInfo is still delivered on registering even if it was posted before
     * register ran.
     */
    private void refshTokenAndLogin() {
        loginFragment.refReshTokenInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread with the refreshed token: a non-empty access token continues the
     * login as a post-refresh attempt, and an empty one just hides loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataSynEvent(AccessTokenInfo info) {
        if (ObjectUtils.isNotEmpty(info.getAccessToken())) {
            doLogin(true);
        } else {
            hideLoading();
        }
        // Unsubscribing after one event keeps later token refreshes from starting another login.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the dropdown, hides the keyboard from whichever field has focus (or from the page),
     * then moves focus to the page so both fields run their focus-loss listeners.
     */
    public void hiddenCount() {
        if (mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (phoneEditText != null && phoneEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(phoneEditText);
        } else if (passwordEditText != null && passwordEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(passwordEditText);
        } else if (pageRl != null) {
            KeyboardUtils.hideSoftInput(pageRl);
        }
        if (pageRl != null) {
            pageRl.requestFocus();
        }
    }

    /**
     * Stores the refresh flag for the reply handlers; the key reply arrives in
     * getPswPublicKeyBack.
     */
    private void doLogin(boolean isRefsh) {
        this.isRefsh = isRefsh;
        //获取RSA公钥，返回后进入登录
        mPresenter.getRSAPublicKey();
    }

    /**
     * Clear button visibility follows focus, so tapping the eye while unfocused keeps it hidden.
     */
    private void setPasswordVisibility() {

        if (passwordEditText.hasFocus()) {
            ivPasswordClear.setVisibility(View.VISIBLE);
        } else {
            ivPasswordClear.setVisibility(View.GONE);
        }
        // The EditText's selected state is used as the shown/hidden flag: selected means the
        // password is currently visible.
        if (passwordEditText.isSelected()) {
            passwordEditText.setSelected(false);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivPasswordChange.setImageResource(R.mipmap.icon_nosee_pass);
            // Changing the input type can reset the cursor, so it is put back at the end of the
            // text.
            passwordEditText.setSelection(passwordEditText.getText().length());
        } else {
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivPasswordChange.setImageResource(R.mipmap.icon_see_pass);
            passwordEditText.setSelected(true);
            passwordEditText.setSelection(passwordEditText.getText().length());
        }
    }

    /**
     * On OK from the house-selection request, the chosen user and the bind-WeChat flag go to the
     * host; any other result hides loading so the user can log in again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginByNormalFragment.OPEN_SELECT_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                //判断处理返回结果
                userInfo = data.getParcelableExtra("tag_result_user_info");
                boolean isNeetBindWectag = data.getBooleanExtra(SelectHouseFragment.IS_NEET_BIND_WECHAT_TAG, false);
                loginFragment.setLoginSuccess(userInfo, isNeetBindWectag);
            } else {
                //关闭加载框，继续操作，用户点击在哪个返回键回来需要重新登录
                hideLoading();
            }
        }
    }

    /**
     * Lets the host fill in an account from outside, then closes the dropdown and keyboard.
     */
    public void setAdaCount(String ada) {
        phoneEditText.setText(ada);
        hiddenCount();
    }

    /**
     * Handles the account-login reply, with three outcomes: success, a first 401, or an error
     * shown through ShowUserCenter.
     */
    @Override
    public void loginData(String errCode, String errMsg, LoginInfo loginInfo) {
        userBean = new UserInfo();
        String username = phoneEditText.getText().toString().replaceAll(" ", "");
        // Success needs code "200" and a non-empty loginInfo; ada and jws are then stored on
        // AppModule.
        if ("200".equals(errCode) && ObjectUtils.isNotEmpty(loginInfo)) {
            AppModule.getInstance().ada = loginInfo.getAda();
            AppModule.getInstance().jws = loginInfo.getJws();
            // Single-household path, taken only when the reply carries no top-level user ticket;
            // the first entry of the user list is used.
            if (!loginInfo.isHasSpouse()) {
                if (StringUtils.isEmpty(loginInfo.getUserTicket())) {
                    LoginInfo.LoginUser user = loginInfo.getUsersInfo().get(0);
                    postEven(new LoginEven("setLoginUser", user));
                    // Login type 2 marks an account login; phone login uses 1 and the expiry path
                    // in callBack4 uses 0.
                    userBean.setLoginType(2);
                    userBean.setUserTicket(user.getUserTicket());
                    loginFragment.setUserInfo(userBean);
                    // Credentials are saved to the local list only after the server accepted them.
                    mPresenter.insertOrUpdateDbData(username, passwordEditText.getText().toString());
                    // An account with no bound phone goes to binding: without a unionId callBack
                    // runs with 0 and opens the bind page with owner type 1; with a unionId the
                    // owner type is 1 for the master user and 2 otherwise.
                    if (!user.isBindPhone()) {
                        if (StringUtils.isEmpty(AppModule.getInstance().unionId)) {
                            callBack.callBack(0, false);
                        } else {
                            int ownerType = user.isMaster() ? 1 : 2;
                            WebUtil.openBindAda(getBaseActivity(), user.getUserTicket(), ownerType, OPEN_WEBVIEW_TAG);
                        }
                    } else {
                        loginFragment.setLoginSuccess(userBean);
                    }
                }
            } else {
                // Several households: the user list and the host's bind-WeChat flag, sent under
                // both keys, are passed to SelectHouseFragment, loading is hidden and the
                // credentials are saved.
                ArrayList<LoginInfo.LoginUser> userInfoAdas = (ArrayList<LoginInfo.LoginUser>) loginInfo.getUsersInfo();
                if (loginInfo.isHasSpouse()) {
                    LogUtils.w(LOG_TAG, "双户籍");
                    AppModule.getInstance().ada = loginInfo.getAda();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(SelectHouseFragment.IS_NEET_BIND_WECHAT_TAG, loginFragment.isNeetBindWeChat());
                    bundle.putBoolean(SelectHouseFragment.IS_FIRST_BIND_WECHAT_TAG, loginFragment.isNeetBindWeChat());
                    bundle.putSerializable("USER_LIST_DATA_TAG", userInfoAdas);
                    switchPage(SelectHouseFragment.class, bundle);
                    hideLoading();
                    mPresenter.insertOrUpdateDbData(username, passwordEditText.getText().toString());
                }
            }
        } else if ("401".equals(errCode) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            // An unbound-account code only shows the host's top error banner.
            if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(errCode)) {
                hideLoading();
                loginFragment.showTopErr(0);
                return;
            }
            hideLoading();
            if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(errCode)) {
                loginFragment.showTopErr(0);
            } else {
                loginFragment.setUserInfo(userBean);
                mPresenter = new LoginByAdaPresenter(this);
                // Other errors are passed to ShowUserCenter with the four dialog callbacks; the
                // callback list order decides which handler sits at each position.
                ShowUserCenter showUserCenter = new ShowUserCenter(getActivity(), loginFragment.getILoginNormalView(), getCallBackList(),
                        2);
                // The account from the reply is kept in tempAda so callBack4 can report an expired
                // membership with it.
                if (loginInfo != null) {
                    tempAda = loginInfo.getAda();
                    userBean.setAda(tempAda);
                    AppModule.getInstance().jws = loginInfo.getJws();
                }
                if (userBean != null) {
                    showUserCenter.setAda(userBean.getAda());
                }
                showUserCenter.showToastOrDialog(errCode);
            }
        }
    }

    private String tempAda;

    /**
     * Handles the phone-login reply; success and 401 follow loginData, but the user comes as a
     * UserInfo.
     */
    @Override
    public void loginByPhoneData(String errCode, String errMsg, UserInfo userInfo) {
        if ("200".equals(errCode) && ObjectUtils.isNotEmpty(userInfo)) {
            AppModule.getInstance().ada = userInfo.getAda();
            AppModule.getInstance().jws = userInfo.getJws();
            String phone = phoneEditText.getText().toString().replaceAll(" ", "");
            // Requires 11 digits starting with 1 whose second digit is 1 to 9: "13812345678"
            // passes, while "10812345678" fails and the method returns with nothing saved or
            // reported.
            if (!RegexUtils.isMatch("^1[123456789]\\d{9}$", phone) || phone.length() != 11) {
                return;
            }
            LoginInfo.LoginUser mUser = new LoginInfo.LoginUser();
            mUser.setName(phone);
            postEven(new LoginEven("setLoginUser", mUser));
            // Login type 1 marks a phone login.
            userInfo.setLoginType(1);
            mPresenter.insertOrUpdateDbData(phone, passwordEditText.getText().toString());
            loginFragment.setLoginSuccess(userInfo);
        } else if ("401".equals(errCode) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            // On failure the unbound-account code shows the top banner; otherwise ShowUserCenter
            // shows the error, with the account kept in tempAda for callBack4.
            hideLoading();
            if (LoginCenterErrcodeEnum.NO_BINDER_ADA.getErrcode().equals(errCode)) {
                loginFragment.showTopErr(0);
            } else {
                loginFragment.setUserInfo(userInfo);
                ShowUserCenter showUserCenter = new ShowUserCenter(getActivity(), loginFragment.getILoginNormalView(), getCallBackList(),
                        2);
                if (userInfo != null) {
                    showUserCenter.setAda(userInfo.getAda());
                    tempAda = userInfo.getAda();
                    AppModule.getInstance().jws = userInfo.getJws();
                }

                showUserCenter.showToastOrDialog(errCode);

            }
        }

    }

    /**
     * Continues the login once the public key arrives; only the RSA-encrypted password is passed
     * to the presenter.
     */
    @Override
    public void getPswPublicKeyBack(String code, String msg, String RSAPublicKey) {
        if ("200".equals(code) && ObjectUtils.isNotEmpty(RSAPublicKey)) {
            showLoading();
            String username = phoneEditText.getText().toString().replaceAll(" ", "");
            // Picks the endpoint by shape: "13812345678" (starts with 1, 11 chars) uses phone
            // login, and "36012345678901" uses account login.
            if (username.startsWith("1") && username.length() == 11) {
                mPresenter.doLoginByPhone(username,RsaUtil.encryptByPublicKey(passwordEditText.getText().toString(), RSAPublicKey));
            } else {
                mPresenter.doLoginByAda(username, RsaUtil.encryptByPublicKey(passwordEditText.getText().toString(), RSAPublicKey));
            }
        } else if ("401".equals(code) && !isRefsh) {
            refshTokenAndLogin();
        } else {
            hideLoading();
            ToastUtils.showToast(R.string.text_server_busy_err);
        }

    }

    /**
     * Click target for the privacy-policy words; opens the debug or release page in
     * LoginWebActivity.
     */
    class TextClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View view) {
            ZhugeSDKHelper.trackPageView("LoginCenter_点击隐私政策", "LoginCenter", "无");
            String open_url;
            if (isDebug) {
                open_url = CommonStringUtil.DEBUG_URL_LOGIN_PRIVATE;
            } else {
                open_url = CommonStringUtil.RELEASE_URL_LOGIN_PRIVATE;
            }
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", open_url);
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }

        /**
         * Skipping super drops the default link styling, so the span gets no underline and its
         * colour comes only from the ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Click target for the user-agreement words, used at one or two ranges depending on
     * policyStyle.
     */
    class TextUesrPolicy extends ClickableSpan {

        @Override
        public void onClick(@NonNull View view) {
            LogUtils.w(LOG_TAG, "用户协议");
            String open_url;
            if (isDebug) {
                open_url = CommonStringUtil.DEBUG_URL_LOGIN_USER_AGREEMENT;
            } else {
                open_url = CommonStringUtil.RELEASE_URL_LOGIN_USER_AGREEMENT;
            }
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", open_url);
            intent.putExtra("neet_result_tag", false);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * First entry of the callback list: a checked box is remembered in SharedPreferences under the
     * typed account, then 0 opens the bind page and any other value completes the login.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int i, boolean isChecked) {
            String username = phoneEditText.getText().toString().replaceAll(" ", "");
            if (isChecked) {
                //存储用户选择的信息
                SPUtils.getInstance().put(username, true);
            }
            if (i == 0) {
                //去绑定页面
                loginFragment.setUserInfo(userBean);
                WebUtil.openBindAda(getBaseActivity(), userBean.getUserTicket(), 1, OPEN_WEBVIEW_TAG);
            } else {
                loginFragment.setLoginSuccess(userBean);
            }
        }
    };

    /**
     * Second entry: 0 switches the host to item 1, carrying the typed account text, and then
     * clears both fields here.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack2 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int i, boolean isChecked) {
            if (i == 0) {
                //切换到手机号登录
                loginFragment.changeCurrentItem(1,phoneEditText.getText().toString());
                phoneEditText.setText("");
                passwordEditText.setText("");
            }
        }
    };

    /**
     * Third entry: 0 shows the top banner, 3 opens account registration for the typed account, and
     * 2 opens the registration web page.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack3 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isChecked) {
            String username = phoneEditText.getText().toString().replaceAll(" ", "");
            if (which == 0) {
                loginFragment.showTopErr(0);
            } else if (3 == which) {
                //去绑定一个新的手机号
                loginFragment.registerAcount(username);
            } else if (2 == which) {
                //绑定新的户籍
                String channelId = AppModule.getInstance().app_channel_id;
                // The template takes the channel id as its first positional argument and the typed
                // account as its second.
                String regUrl = CommonStringUtil.BASE_URL + "alc/forget/PFOARegister?redirectUrl=setAcountNum&channelId=%1$s&mobileNumber=%2$s";
                regByUrl(String.format(regUrl, channelId, username));
            }
        }
    };


    /**
     * Fourth entry: 0 reports a temporary membership expiry to the host with tempAda and the
     * stored jws, after saving the credentials.
     */
    private SimpleDiloag.DialogSimpleCallBack callBack4 = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isChecked) {
            if (which == 0) {
                String username = phoneEditText.getText().toString().replaceAll(" ", "");
                // userBean is still null if only phone login has run, so it is created here before
                // use.
                if (userBean == null) {
                    userBean = new UserInfo();
                }
                userBean.setAda(tempAda);
                userBean.setLoginType(0);
                mPresenter.insertOrUpdateDbData(username, passwordEditText.getText().toString());
                loginFragment.setLoginFail(loginFragment.getLoginFailResult(LoginCenterErrcodeEnum.EXPIRY_MEMBER_TEMPORARY.getErrcode(),
                        getString(R.string.text_ada_time_out_title), tempAda, AppModule.getInstance().jws));
            }
        }
    };

    /**
     * Builds a new list each call in fixed order: callBack, callBack2, callBack3, callBack4.
     */
    private List<SimpleDiloag.DialogSimpleCallBack> getCallBackList() {
        List<SimpleDiloag.DialogSimpleCallBack> callBackList = new ArrayList<>();
        callBackList.add(callBack);
        callBackList.add(callBack2);
        callBackList.add(callBack3);
        callBackList.add(callBack4);
        return callBackList;
    }

    /**
     * 注册户口
     *
     * @param regUrl
     */
    private void regByUrl(String regUrl) {
        String channelId = AppModule.getInstance().app_channel_id;
        String.format(regUrl, channelId);
        String openUrl;
        // A non-empty unionId is appended as an extra query parameter.
        if (!StringUtils.isEmpty(AppModule.getInstance().unionId)) {
            openUrl = regUrl + "&unionId=" + AppModule.getInstance().unionId;
        } else {
            openUrl = regUrl;
        }
        Intent intent = new Intent(getContext(), LoginWebActivity.class);
        intent.putExtra("open_url", openUrl);
        intent.putExtra("neet_result_tag", true);
        // Started from the host activity, so the OPEN_WEBVIEW_TAG result goes to the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, OPEN_WEBVIEW_TAG);
    }
}
