/*
 * Screen that confirms the user still owns the bound phone number before letting them rebind it.
 * The number arrives in the launching intent and is shown with spaces removed. Tapping the code
 * button validates it and asks VerifyPhonePresenter to send an SMS code; the next button validates
 * both fields and asks the presenter to check the code. The presenter answers through getAuthCode
 * and checkAuthCode, which hide the loading indicator, run a 60-second resend countdown, or open
 * BindPhoneNumActivity with the original extras. A link instead forwards all extras to ID-card
 * validation.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.module.securitycenter.password.ValidateIdCardActivity;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.ToastUtils;

/**
 * @Name: VerifyPhoneActivity
 * @Description: 验证手机号
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener, VerifyPhoneView {

    /**
     * Log tag used only when the received SMS code is written to the log.
     */
    private static String TAG = "VerifyPhoneActivity";

    /**
     * Created in initViews with this activity as its view, so every network result comes back
     * through getAuthCode or checkAuthCode.
     */
    private VerifyPhonePresenter mPresenter;

    /**
     * Raw values from the launching intent; bingPhone keeps any spaces and is passed on unchanged
     * to BindPhoneNumActivity, while the field shows a space-free copy.
     */
    private String bingPhone, bingAda;
    /**
     * Falls back to 1 when the intent carries no tag_user_type extra.
     */
    private int userType;

    // toolbar 相关
    private ImageView mBackImageView;
    private View mLineView;
    private TextView mTitleTextView; // toolBar上的标题

    // 获取验证码的控件
    private TextView getSmsCodeTv;
    // 下一步按钮
    private TextView nextStepBtn;
    // 手机号码
    private EditText phoneEditText;
    // 验证码
    private EditText smsCodeEditText;
    // 验证码清除图标
    private ImageView ivSmsCodeClear;
    // 手机号码已换或不在身边
    private TextView checkIdCardTextView;
    // 获取验证码倒计时
    private CountDownTimer timer;


    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_verify_phone;
    }

    @Override
    protected void initViews() {

        // The same three keys are written again when launching BindPhoneNumActivity after a
        // correct code.
        bingPhone = getIntent().getStringExtra("tag_bind_phone");
        bingAda = getIntent().getStringExtra("tag_ada");
        userType = getIntent().getIntExtra("tag_user_type", 1);

        mPresenter = new VerifyPhonePresenter(this);

        initToolBarView();

        phoneEditText = findViewById(R.id.has_bind_phone_tv);
        // Spaces are stripped before display, e.g. "139 1234 5678" becomes "13912345678", the
        // 11-digit form the phone regex expects.
        String phone = bingPhone.replaceAll(" ", "");
        phoneEditText.setText(phone);

        smsCodeEditText = findViewById(R.id.sms_code_edt);
        ivSmsCodeClear = findViewById(R.id.iv_sms_code_clear);
        ivSmsCodeClear.setOnClickListener(this);

        getSmsCodeTv = findViewById(R.id.tv_get_sms_code);
        getSmsCodeTv.setText(getText(R.string.text_auth_code_get));
        // Starts enabled; getSms disables it for each request, and only a failed request or the
        // end of the countdown enables it again.
        getSmsCodeTv.setEnabled(true);

        nextStepBtn = findViewById(R.id.btn_login);
        nextStepBtn.setOnClickListener(this);
        checkIdCardTextView = findViewById(R.id.phone_not_inside_tv);
        checkIdCardTextView.setOnClickListener(this);
        getSmsCodeTv.setOnClickListener(this);

        nextStepBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg_enabled_blue));

        smsCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the next button and the clear icon in step with the code field on every
                // edit, including the clear icon setting the text to empty.
                if (ObjectUtils.isEmpty(editable.toString())) {
                    nextStepBtn.setEnabled(false);
                    ivSmsCodeClear.setVisibility(View.GONE);
                } else {
                    ivSmsCodeClear.setVisibility(View.VISIBLE);
                    nextStepBtn.setEnabled(true);
                }
            }
        });

        smsCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus the clear icon shows only when there is already text; on losing
                // focus it always hides.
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
                    // The keyboard is hidden only when focus moved somewhere other than the phone
                    // field, so moving between the two inputs keeps it open.
                    if (!phoneEditText.hasFocus() && smsCodeEditText != null) {
                        KeyboardUtils.hideSoftInput(smsCodeEditText);
                    }
                }
            }
        });

    }



    /**
     * 初始化头部
     */
    protected void initToolBarView() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_verify_phone));
    }


    @Override
    public void onClick(View view) {
        // Routes each registered click by view id; any other view is ignored.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.phone_not_inside_tv) {
            Intent intent = new Intent(this, ValidateIdCardActivity.class);
            // Copies all extras of this screen's intent, so the ID-card screen receives the same
            // phone, tag_ada and user type.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else if (view.getId() == R.id.iv_sms_code_clear) {
            // Clearing the text fires afterTextChanged, which hides this icon and disables the
            // next button.
            smsCodeEditText.setText("");
        } else if (view.getId() == R.id.tv_get_sms_code) {
            getSms();
        } else if (view.getId() == R.id.btn_login) {
            checkSmsCode();
        }
    }

    /**
     * @Description: 主动请求获取验证码
     */
    private void getSms() {
        // After removing spaces the number must be 11 digits, 1 then a digit from 3 to 9; e.g.
        // "13912345678" passes and "12912345678" fails on its second digit.
        String phone = phoneEditText.getText().toString().replaceAll(" ", "");
        if (!RegexUtils.isMatch("^1[3456789]\\d{9}$", phone)) {
            ToastUtils.showToast(R.string.text_phone_number_err);
            return;
        }
        // No request is sent without a network, and the button stays enabled so the user can
        // retry.
        if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err_get_sms_code);
            return;
        }
        showLoading();
        // Disabled before the request so repeated taps send one request; getAuthCode re-enables it
        // on failure or leaves it to the countdown on success.
        getSmsCodeTv.setEnabled(false);
        mPresenter.getSmsCode(phone);

    }

    /**
     * @Description: 确认输入验证码是否正确
     */
    public void checkSmsCode() {
        // Checks run in order (empty phone, phone format, empty code, network), and the first
        // failure shows its toast and returns without calling the presenter.
        String phone = phoneEditText.getText().toString().replaceAll(" ", "");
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
        // The code is sent as typed, without trimming; the phone is the space-free copy.
        mPresenter.checkSmsCode(smsCodeEditText.getText().toString(), phone);
    }

    @Override
    public void getAuthCode(String code, String msg, SmsInfo smsInfo) {
        // The presenter maps a server errcode of "0" to "200", so this branch means success with a
        // parsed result; success without a result body falls to the error branch.
        if ("200".equals(code) && smsInfo != null) {
            // 发送验证码成功
            hideLoading();
            ToastUtils.showToast(R.string.text_auth_code_sent);
            // When isDebug is set, the received code is logged and typed into the field, which
            // also enables the next button through the text watcher.
            if (isDebug) {
                LogUtils.w(TAG, "验证码：" + smsInfo.getSmsCode());
                smsCodeEditText.setText(smsInfo.getSmsCode());
            }
            //倒计时
            final ColorStateList smsCodeColors = getSmsCodeTv.getTextColors();
            // 60-second countdown ticking each second; the label shows whole seconds left,
            // truncated, e.g. 59980 ms gives "59s", and each tick keeps the button disabled.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getSmsCodeTv.setText((millisUntilFinished / 1000) + "s");
                    getSmsCodeTv.setTextColor(getResources().getColor(R.color.c_login_button_no_enable));
                    getSmsCodeTv.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // After the countdown the button is usable again and shows the resend text.
                    getSmsCodeTv.setEnabled(true);
                    getSmsCodeTv.setText(R.string.text_auth_code_again);
                    getSmsCodeTv.setTextColor(smsCodeColors);
                }
            }.start();

        } else {
            // Any failure, including a success code with no SmsInfo, re-enables the button at once
            // without a countdown.
            hideLoading();
            getSmsCodeTv.setEnabled(true);
            getSmsCodeTv.setTag(true);
            // Only the no-network and timeout codes get the network toast; every other code,
            // including "401" and the no-data code, gets the generic one.
            if (MyErrcodeEnum.CODE_NO_NET.getVal().toString().equals(code)
                    || MyErrcodeEnum.CODE_TIMEOUT.getVal().toString().equals(code)) {
                ToastUtils.showToast(R.string.text_network_err_get_sms_code);
            } else {
                ToastUtils.showToast(R.string.text_get_sms_code_other_err);
            }
        }

    }

    @Override
    public void checkAuthCode(String code, String msg) {
        // On success the unstripped bingPhone is forwarded with tag_ada and user type, and this
        // screen finishes so back navigation skips it.
        if ("200".equals(code)) {
            hideLoading();
            Intent intent = new Intent(this, BindPhoneNumActivity.class);
            intent.putExtra("tag_bind_phone", bingPhone);
            intent.putExtra("tag_ada", bingAda);
            intent.putExtra("tag_user_type", userType);
            startActivity(intent);
            finish();
        } else {
            hideLoading();
            // SCErrorCenter chooses between a toast and a dialog from the code alone; msg is not
            // passed on.
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views of a destroyed activity; timer is
        // null when no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
