/*
 * Login screen for Hong Kong or Macau phone numbers with an SMS code. getSms and login check the
 * input and network, show the loading dialog and call the presenter. When no cached access token
 * exists, refshToken subscribes to EventBus and asks LoginActivityHK to fetch one, and
 * onDataSynEvent then resumes whichever request was pending. Presenter results arrive in
 * getAuthCode and loginData: 200 succeeds, a 401 triggers one token refresh and retry guarded by
 * isRefsh, and other codes go to HKErrorCenter. A successful code request starts a 60-second
 * countdown on the send button.
 */
package com.welnodor.logincenter.module.hklogin;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.HKErrorCenter;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.model.UserInfo;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 香港登录：香港/澳门手机号 + 短信验证码
 */
public class LoginByPhoneFragmentHK extends BaseFragment implements ILoginPhoneViewHK, IShowErrorInfoHK, View.OnClickListener {

    private LoginByPhonePresenterHK mPresenter;
    private RelativeLayout pageRl;
    private TextView areaCodeTv;
    private EditText phoneEditText;
    private EditText smsCodeEditText;
    private Button getSmsBtn;
    private Button loginBtn;
    /**
     * The selected region, which also decides the country code sent with each request.
     */
    private int areaCodeIndex = SelectNumberFragmentHK.HKAREA;
    /**
     * True while the current request follows a token refresh; stops a second 401 from refreshing
     * again.
     */
    private boolean isRefsh = false;
    /**
     * Chooses the request to resume after a refresh: the SMS request when true, login when false.
     */
    private boolean isSmsRefsh = false;
    private CountDownTimer countDownTimer;

    public static LoginByPhoneFragmentHK newInstance() {
        return new LoginByPhoneFragmentHK();
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_hk_fragment_login_phone;
    }

    @Override
    protected void initViews() {
        mPresenter = new LoginByPhonePresenterHK(this);
        pageRl = mRootView.findViewById(R.id.page_rl);
        pageRl.setOnClickListener(this);
        areaCodeTv = mRootView.findViewById(R.id.tv_area_code);
        areaCodeTv.setOnClickListener(this);
        phoneEditText = mRootView.findViewById(R.id.user_phone_num_edt);
        smsCodeEditText = mRootView.findViewById(R.id.sms_code_edt);
        getSmsBtn = mRootView.findViewById(R.id.btn_get_sms_code);
        getSmsBtn.setOnClickListener(this);
        loginBtn = mRootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_rl) {
            hiddenCountRl();
        } else if (v.getId() == R.id.tv_area_code) {
            SelectNumberFragmentHK.newInstance(SelectNumberFragmentHK.HKAREA, areaCodeIndex).show(getFragmentManager(), "select_number");
        } else if (v.getId() == R.id.btn_get_sms_code) {
            getSms();
        } else if (v.getId() == R.id.btn_login) {
            login();
        }
    }

    public void selectCodeNumber(int index) {
        areaCodeIndex = index;
        // Any index other than MCAREA shows the Hong Kong code.
        areaCodeTv.setText(index == SelectNumberFragmentHK.MCAREA ? R.string.lc_hk_area_code_mc : R.string.lc_hk_area_code_hk);
    }

    private String getCountryCode() {
        // MCAREA sends 853; every other index sends 852.
        return areaCodeIndex == SelectNumberFragmentHK.MCAREA ? "853" : "852";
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

    private String getPhone() {
        // Spaces are removed, so "6123 4567" becomes "61234567".
        return phoneEditText.getText().toString().replaceAll(" ", "");
    }

    private void getSms() {
        if (ObjectUtils.isEmpty(getPhone())) {
            ToastUtils.showToast(R.string.text_phone_empoty);
            return;
        }
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err_get_sms_code);
            return;
        }
        showLoading();
        // Stays disabled until the countdown ends or an error path re-enables it, so the code
        // cannot be requested again meanwhile.
        getSmsBtn.setEnabled(false);
        if (mPresenter.getCacheAccessTokenInfo() == null) {
            refshToken(true);
        } else {
            // Uses the cached token first; resetting isRefsh allows one refresh if the server
            // answers 401.
            isRefsh = false;
            mPresenter.getSmsCode(getPhone(), getCountryCode());
        }
    }

    private void login() {
        ((LoginActivityHK) getActivity()).hiddenTopErr();
        if (ObjectUtils.isEmpty(getPhone())) {
            ToastUtils.showToast(R.string.text_phone_empoty);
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
        if (mPresenter.getCacheAccessTokenInfo() == null) {
            refshToken(false);
        } else {
            isRefsh = false;
            mPresenter.doLoginBySmsCode(getPhone(), smsCodeEditText.getText().toString(), getCountryCode());
        }
    }

    private void refshToken(boolean isSms) {
        isRefsh = true;
        isSmsRefsh = isSms;
        // Registered only for a single refresh; onDataSynEvent unregisters on the first
        // AccessTokenInfo it receives.
        EventBus.getDefault().register(this);
        ((LoginActivityHK) getActivity()).refReshTokenInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AccessTokenInfo info) {
        // Unregistering first means one event resumes exactly one request.
        EventBus.getDefault().unregister(this);
        if (ObjectUtils.isEmpty(info.getAccessToken())) {
            // An empty token ends the flow here: the loading dialog is hidden and the send button
            // re-enabled, with no message shown.
            hideLoading();
            getSmsBtn.setEnabled(true);
        } else if (isSmsRefsh) {
            mPresenter.getSmsCode(getPhone(), getCountryCode());
        } else {
            mPresenter.doLoginBySmsCode(getPhone(), smsCodeEditText.getText().toString(), getCountryCode());
        }
    }

    @Override
    public void getAuthCode(String errCode, String errMsg, SmsInfo smsInfo) {
        if ("200".equals(errCode) && smsInfo != null) {
            hideLoading();
            ToastUtils.showToast(R.string.text_auth_code_sent);
            // Runs 60000 ms with one-second ticks, showing the remaining whole seconds on the
            // button, then re-enables it with the resend text.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    getSmsBtn.setText((l / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    getSmsBtn.setEnabled(true);
                    getSmsBtn.setText(R.string.text_auth_code_again);
                }
            }.start();
        } else if ("401".equals(errCode) && !isRefsh) {
            refshToken(true);
        } else {
            hideLoading();
            getSmsBtn.setEnabled(true);
            new HKErrorCenter(getActivity(), this).showToastOrDialog(errCode);
        }
    }

    @Override
    public void loginData(String errCode, String errMsg, UserInfo userInfo) {
        if ("200".equals(errCode) && ObjectUtils.isNotEmpty(userInfo)) {
            // Saves the phone and region through the presenter, then sets the login type to 3
            // before the user is handed to the activity.
            mPresenter.insertOrUpdateDbData(getPhone(), "", areaCodeIndex);
            userInfo.setLoginType(3);
            ((LoginActivityHK) getActivity()).setLoginSuccess(userInfo);
        } else if ("401".equals(errCode) && !isRefsh) {
            refshToken(false);
        } else {
            hideLoading();
            List<SimpleDiloag.DialogSimpleCallBack> callBacks = new ArrayList<>();
            // Only the third entry carries a handler; the first two are null.
            callBacks.add(null);
            callBacks.add(null);
            callBacks.add(callBackAdaBinder);
            new HKErrorCenter(getActivity(), this, callBacks, 3).showToastOrDialog(errCode);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            // Stops the timer so its ticks no longer update a button whose view is gone.
            countDownTimer.cancel();
        }
    }

    @Override
    public void showError(String errMsg) {
        ((LoginActivityHK) getActivity()).topDisplayErr(errMsg);
    }

    /**
     * 手机号未注册：0 已是会员去绑定，3 注册新账号
     */
    private SimpleDiloag.DialogSimpleCallBack callBackAdaBinder = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isChecked) {
            // which 0 shows the top error with 0, and which 3 opens registration with the current
            // phone number; other values do nothing.
            if (which == 0) {
                ((LoginActivityHK) getActivity()).showTopErr(0);
            } else if (which == 3) {
                ((LoginActivityHK) getActivity()).registerAcount(getPhone());
            }
        }
    };
}
