/*
 * Runs the phone-number and SMS-code login screen. Taps go through onClick to getSms or login,
 * which check the number and call the presenter; the presenter answers through getAuthCode and
 * loginData. A 401 answer triggers a token refresh. refshToken sets isRefsh, asks the activity for
 * a new token and registers for the sticky AccessTokenInfo event, whose handler replays the SMS or
 * login request. getSms and login reset isRefsh to false, but a replay keeps it true, so a second
 * 401 after a refresh goes to the error path instead of looping.
 */
package com.welnodor.logincenter.module.twlogin;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.engine.TWErrorCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号 + 短信验证码登录
 */
public class TWLoginByPhoneFragment extends BaseFragment implements TWILoginPhoneView, View.OnClickListener, IShowErrorInfo {

    private TWLoginByPhonePresenter mPresenter;
    private RelativeLayout pageRl;
    private EditText phoneEditText;
    private EditText smsCodeEditText;
    Button getSmsBtn, loginBtn, changeLoginBtn;
    private LinearLayout llErrorView;
    private TextView tvErrorView;

    /**
     * isRefsh is true while a request is being replayed after a token refresh; isSmsRefsh records
     * which request the replay must repeat.
     */
    private boolean isRefsh = false;
    private boolean isSmsRefsh = false;
    private CountDownTimer countDownTimer;
    /**
     * ada from the last failed login, kept for the renew link that showError may add.
     */
    private String tempAda;

    public static TWLoginByPhoneFragment newInstance() {
        return new TWLoginByPhoneFragment();
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_tw_fragment_login_phone;
    }

    @Override
    protected void initViews() {
        mPresenter = new TWLoginByPhonePresenter(this);

        pageRl = mRootView.findViewById(R.id.page_rl);
        pageRl.setOnClickListener(this);
        phoneEditText = mRootView.findViewById(R.id.user_phone_num_edt);
        smsCodeEditText = mRootView.findViewById(R.id.sms_code_edt);
        getSmsBtn = mRootView.findViewById(R.id.btn_get_sms_code);
        getSmsBtn.setOnClickListener(this);
        loginBtn = mRootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        changeLoginBtn = mRootView.findViewById(R.id.btn_change_login);
        changeLoginBtn.setOnClickListener(this);
        llErrorView = mRootView.findViewById(R.id.tv_error_ll);
        tvErrorView = mRootView.findViewById(R.id.tv_error_view);
    }

    public void setPhoneNumber(String number) {
        phoneEditText.setText(number);
    }

    public void clearFocus() {
        pageRl.requestFocus();
    }

    public void hiddenCountRl() {
        KeyboardUtils.hideSoftInput(pageRl);
        pageRl.requestFocus();
    }

    @Override
    public void showError(String errTxt) {
        llErrorView.setVisibility(View.VISIBLE);
        SpannableString text = new SpannableString(errTxt);
        // Only the time-out message gets a link, on its last two characters; for example, a
        // 10-character message gets a span from 8 to 10.
        if (getString(R.string.text_tw_ada_time_out_content).equals(errTxt)) {
            //“续约”：取得SSO token后打开续约页面，同密码登录页
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TWLoginActivity) getActivity()).getSSOToken(tempAda);
                }
            }, errTxt.length() - 2, errTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the span would be drawn but would not respond to taps.
            tvErrorView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tvErrorView.setText(text);
    }

    public void hiddenTopErr() {
        llErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_rl) {
            hiddenCountRl();
        } else if (v.getId() == R.id.btn_get_sms_code) {
            getSms();
        } else if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.btn_change_login) {
            ((TWLoginActivity) getActivity()).changeFragment();
        }
    }

    private String getPhone() {
        // Spaces are removed, so input typed as "0912 345 678" counts as the 10 characters
        // "0912345678".
        return phoneEditText.getText().toString().replaceAll(" ", "");
    }

    private boolean checkPhone() {
        // Any earlier error is cleared first, so a valid number leaves the error bar hidden.
        hiddenTopErr();
        // Only 10-character numbers that start with "09" pass; "912345678" or "09123456789" show
        // the account error.
        if (getPhone().startsWith("09") && getPhone().length() == 10) {
            return true;
        }
        showError(getString(R.string.text_tw_erro_account));
        return false;
    }

    private void getSms() {
        if (!checkPhone()) {
            return;
        }
        showLoading();
        // The button stays disabled until the countdown finishes or an error or empty refresh
        // re-enables it.
        getSmsBtn.setEnabled(false);
        // A new user request is allowed one refresh again.
        isRefsh = false;
        mPresenter.getSmsCode(getPhone());
    }

    public void login() {
        if (!checkPhone()) {
            return;
        }
        // An empty code only shows a toast; no loading and no request.
        if (ObjectUtils.isEmpty(smsCodeEditText.getText().toString())) {
            ToastUtils.showToast(R.string.text_auth_code_empoty);
            return;
        }
        showLoading();
        isRefsh = false;
        mPresenter.doLoginBySmsCode(getPhone(), smsCodeEditText.getText().toString());
    }

    private void refshToken(boolean isSms) {
        isRefsh = true;
        isSmsRefsh = isSms;
        ((TWLoginActivity) getActivity()).refReshTokenInfo();
        // Registering after the refresh request still works because the handler is sticky: an
        // event posted before registration is delivered on register.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AccessTokenInfo accessTokenInfo) {
        // Unregistering first means each refresh is handled once, and the next refshToken can
        // register again.
        EventBus.getDefault().unregister(this);
        // If the token is empty the replay is dropped. The SMS button is re-enabled on this path
        // even when login was the request being replayed.
        if (ObjectUtils.isEmpty(accessTokenInfo.getAccessToken())) {
            hideLoading();
            getSmsBtn.setEnabled(true);
        } else if (isSmsRefsh) {
            mPresenter.getSmsCode(getPhone());
        } else {
            mPresenter.doLoginBySmsCode(getPhone(), smsCodeEditText.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing to the button after its view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void getAuthCode(String code, String msg, SmsInfo msgInfo) {
        if ("200".equals(code)) {
            hideLoading();
            ToastUtils.showToast(R.string.text_auth_code_sent);
            // A 60-second countdown with 1-second ticks shows the whole seconds left, such as
            // "45s"; onFinish re-enables the button with the retry text.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getSmsBtn.setText((millisUntilFinished / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    getSmsBtn.setEnabled(true);
                    getSmsBtn.setText(R.string.text_auth_code_again);
                }
            }.start();
        } else if ("401".equals(code) && !isRefsh) {
            refshToken(true);
        } else {
            hideLoading();
            getSmsBtn.setEnabled(true);
            new TWErrorCenter(getActivity(), this, null, 3).showToastOrDialog(code);
        }
    }

    @Override
    public void loginData(String code, String msg, UserInfo userInfo) {
        // Success needs both code "200" and a non-empty userInfo; a 200 with no user goes to the
        // error branch.
        if ("200".equals(code) && ObjectUtils.isNotEmpty(userInfo)) {
            mPresenter.insertOrUpdateDbData(getPhone(), "");
            ((TWLoginActivity) getActivity()).setLoginSuccess(userInfo);
        } else if ("401".equals(code) && !isRefsh) {
            refshToken(false);
        } else {
            hideLoading();
            TWErrorCenter baseErrCenter = new TWErrorCenter(getActivity(), this, null, 3);
            // The ada is kept so that a time-out message shown by the error center can offer the
            // renew link with this account.
            if (userInfo != null) {
                tempAda = userInfo.getAda();
                baseErrCenter.setAda(userInfo.getAda());
            }
            baseErrCenter.showToastOrDialog(code);
        }
    }
}
