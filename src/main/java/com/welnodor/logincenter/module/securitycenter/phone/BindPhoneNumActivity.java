/*
 * Binds a phone number to an account: the user types a number, requests an SMS code, then submits
 * that code, and each network step is handed to BindPhonePresenter, which answers through the
 * IBindPhoneView callbacks in this class. The flow runs getSmsCode to getAuthCode, which starts a
 * 60-second resend countdown, then checkSmsCode to checkAuthCode to checkPhoneBind to checkBind.
 * checkBind either binds at once, asks for confirmation first, or asks for a second verification
 * code and calls complainPhone. bindPhoneData or complainPhoneData then opens the success screen.
 * userType, read from the intent, decides whether the number goes into the master or the spouse
 * slot of every presenter call.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.MyErrcodeEnum;
import com.welnodor.logincenter.model.SmsInfo;
import com.welnodor.logincenter.utils.LogUtils;
import com.welnodor.logincenter.utils.NetUtil;
import com.welnodor.logincenter.utils.ToastUtils;
import com.welnodor.logincenter.widget.SimpleDiloag;
import com.welnodor.logincenter.widget.VerificationCodeDialog;

/**
 * 绑定联系方式页面
 */

public class BindPhoneNumActivity extends BaseActivity implements IBindPhoneView, View.OnClickListener {
    /**
     * Used only as the log tag when the received SMS code is logged in getAuthCode.
     */
    private static String TAG = "BindPhoneNumActivity";
    private BindPhonePresenter mPresenter;
    private ImageView mBackImageView;
    private View mLineView;
    private TextView mTitleTextView;
    EditText phoneEditText;
    EditText smsCodeEditText;
    private Button getSmsBtn;
    Button bindBtn;
    TextView tvPhoneHint;
    TextView tvSmsCodeHint;
    LinearLayout pageRl;
    ImageView ivPhoneClear;
    ImageView ivSmsCodeClear;
    /**
     * Set to false when an SMS code has been sent and back to true when the countdown ends; while
     * it is false, the phone text watcher cannot re-enable the SMS button.
     */
    private boolean smsBtnEnabled = true;
    /**
     * A null value sends "Y" as the last bindPhone argument and any other value sends "N".
     */
    private String oldPhone;
    private VerificationCodeDialog verificationCodeDialog;
    TextView bindAdaTextView;
    /**
     * Taken from the intent, shown in the header text and passed as the first argument of every
     * bind, check and complain request.
     */
    private String bingAda;
    private int userType;//1:主卡，2：副卡
    /**
     * Kept as a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_bind_phone;
    }

    @Override
    protected void initViews() {
        initData();
        initToolBarView();
        mPresenter = new BindPhonePresenter(this);
        // 初始化控件
        pageRl = findViewById(R.id.page_ll);
        pageRl.setOnClickListener(this);
        bindAdaTextView = findViewById(R.id.bind_ada_tv);
        bindAdaTextView.setText(bingAda);
        phoneEditText = findViewById(R.id.user_phone_num_edt);
        smsCodeEditText = findViewById(R.id.sms_code_edt);
        tvPhoneHint = findViewById(R.id.tv_user_phone_hint);
        tvSmsCodeHint = findViewById(R.id.tv_sms_code_hint);
        ivPhoneClear = findViewById(R.id.iv_phone_clear);
        ivPhoneClear.setOnClickListener(this);
        ivSmsCodeClear = findViewById(R.id.iv_sms_code_clear);
        ivSmsCodeClear.setOnClickListener(this);
        getSmsBtn = findViewById(R.id.btn_get_sms_code);
        getSmsBtn.setOnClickListener(this);
        bindBtn = findViewById(R.id.btn_login);
        bindBtn.setOnClickListener(this);
        bindBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg_enabled_blue));
        // Returning false lets the IME action still get its default handling after the keyboard is
        // hidden and focus moves to the page.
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
            public void afterTextChanged(Editable editable) {
                // An empty field disables both buttons and sets the SMS button tag to true, so
                // typing a full number again can re-enable it.
                if (ObjectUtils.isEmpty(editable.toString())) {
                    ivPhoneClear.setVisibility(View.GONE);
                    tvPhoneHint.setVisibility(View.GONE);
                    bindBtn.setEnabled(false);
                    getSmsBtn.setEnabled(false);
                    getSmsBtn.setTag(true);
                } else {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                    tvPhoneHint.setVisibility(View.VISIBLE);
                    // Spaces are removed first, so a formatted entry such as "138 0013 8000"
                    // counts as 11 characters.
                    String phone = phoneEditText.getText().toString().replaceAll(" ", "");
                    // The button is enabled when the tag was never set, or when it is true and the
                    // stripped number has exactly 11 characters, and only if no countdown is
                    // running. For example, 10 digits disables it. Both branches reset the tag to
                    // true, but onTick sets it back to false each second during a countdown.
                    if ((getSmsBtn.getTag() == null ||((boolean)getSmsBtn.getTag() && phone.length() == 11)) && smsBtnEnabled) {
                        getSmsBtn.setEnabled(true);
                        getSmsBtn.setTag(true);
                    } else {
                        getSmsBtn.setEnabled(false);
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
            public void afterTextChanged(Editable editable) {
                // The bind button is enabled only while both the code field and the stripped phone
                // field are non-empty.
                if (ObjectUtils.isEmpty(editable.toString())) {
                    bindBtn.setEnabled(false);
                    ivSmsCodeClear.setVisibility(View.GONE);
                    tvSmsCodeHint.setVisibility(View.GONE);
                } else {
                    ivSmsCodeClear.setVisibility(View.VISIBLE);
                    tvSmsCodeHint.setVisibility(View.VISIBLE);
                    if (ObjectUtils.isNotEmpty(phoneEditText.getText().toString().replaceAll(" ", ""))) {
                        bindBtn.setEnabled(true);
                    } else {
                        bindBtn.setEnabled(false);
                    }
                }
            }
        });
        // On losing focus the clear icon is hidden, and the keyboard is hidden only if focus did
        // not move to the SMS code field, so switching between fields keeps it open.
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

        // Mirrors the phone field handler: the keyboard stays open when focus moves to the phone
        // field.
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

    private void initData() {
        // A missing tag_user_type defaults to 1, which is the master card. Missing strings stay
        // null.
        oldPhone = getIntent().getStringExtra("tag_bind_phone");
        bingAda = getIntent().getStringExtra("tag_ada");
        userType = getIntent().getIntExtra("tag_user_type",1);
    }

    /**
     * 初始化标题栏
     */
    protected void initToolBarView() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_bing_phone_num));
    }

    /**
     * Hides the keyboard through whichever field has focus, or else through the page. It then
     * gives focus to the page container, so neither field keeps focus and their focus-lost
     * handlers run.
     */
    public void hiddenCountRl() {
        if (phoneEditText != null && phoneEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(phoneEditText);
        } else if (smsCodeEditText != null && smsCodeEditText.hasFocus()) {
            KeyboardUtils.hideSoftInput(smsCodeEditText);
        } else if (pageRl != null) {
            KeyboardUtils.hideSoftInput(pageRl);
        }
        if (pageRl != null) {
            pageRl.requestFocus();
        }
    }

    private void getSmsCode() {
        String phone = phoneEditText.getText().toString().replaceAll(" ", "");
        // Accepts 11 digits that start with 1 followed by 3 to 9. For example, "13800138000"
        // matches and "12800138000" does not.
        String regex = "^1[3456789]\\d{9}$";
        if (!RegexUtils.isMatch(regex, phone)) {
            ToastUtils.showToast(R.string.text_phone_number_err);
        } else if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err_get_sms_code);
        } else {
            showLoading();
            // The button is disabled and tagged false before the request so repeated taps cannot
            // send a second one. getAuthCode restores both if the send fails.
            getSmsBtn.setEnabled(false);
            getSmsBtn.setTag(false);
            mPresenter.getSmsCode(phone);
        }
    }

    /**
     * Runs the checks in order and shows a toast for the first one that fails. The presenter
     * verifies the code only when all pass, and its answer arrives in checkAuthCode.
     */
    public void checkSmsCode() {
        String phone = phoneEditText.getText().toString().replaceAll(" ", "");

        String regex = "^1[3456789]\\d{9}$";
        if (ObjectUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.text_phone_empoty);
        } else if (!RegexUtils.isMatch(regex, phone)) {
            ToastUtils.showToast(R.string.text_phone_number_err);
        } else if (ObjectUtils.isEmpty(smsCodeEditText.getText().toString())) {
            ToastUtils.showToast(R.string.text_auth_code_empoty);
        } else if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
            ToastUtils.showToast(R.string.text_network_err);
        } else {
            showLoading();
            mPresenter.checkSmsCode(smsCodeEditText.getText().toString(), phone);
        }
    }

    /**
     * Handles the clicks for every listener set in initViews and initToolBarView. Clearing a field
     * fires its text watcher, which updates the button states.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.page_ll) {
            hiddenCountRl();
        } else if (view.getId() == R.id.iv_phone_clear) {
            phoneEditText.setText("");
        } else if (view.getId() == R.id.iv_sms_code_clear) {
            smsCodeEditText.setText("");
        } else if (view.getId() == R.id.btn_get_sms_code) {
            getSmsCode();
        } else if (view.getId() == R.id.btn_login) {
            checkSmsCode();
        }
    }

    /**
     * Runs after the confirmation dialog in checkBind. Only a which value of 0 binds, using the
     * phone field as it reads at that moment; any other value leaves the number unbound.
     */
    private SimpleDiloag.DialogSimpleCallBack foaBindCallBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int which, boolean isDontShow) {
            if (which == 0) {
                String bindPhone = phoneEditText.getText().toString().replaceAll(" ", "");
                if (userType == 1) {
                    mPresenter.bindPhone(bingAda, bindPhone, null, oldPhone == null ? "Y" : "N");
                } else {
                    mPresenter.bindPhone(bingAda, null, bindPhone, oldPhone == null ? "Y" : "N");
                }
            }
        }
    };

    /**
     * Final decision step, reached from checkPhoneBind. A non-200 code or a null data object is
     * passed to SCErrorCenter; otherwise the master or spouse flags, chosen by userType, pick one
     * of three paths.
     */
    @Override
    public void checkBind(String code, String msg, BindPhoneInfo data) {
        if ("200".equals(code) && data != null) {
            hideLoading();
            // Read once here and captured by the dialog listener below, so later edits to the
            // field do not change the number that is sent.
            String bindPhone = phoneEditText.getText().toString().replaceAll(" ", "");
            if (userType == 1) {
                // A "Y" bind flag asks for confirmation through foaBindCallBack. Otherwise a "Y"
                // mobile or expiry flag binds directly, and anything else asks for a verification
                // code.
                if ("Y".equals(data.getMasterBindFoa())) {
                    SimpleDiloag.oKCancelDialog(mContext, getString(R.string.sc_text_phone_bind), getString(R.string.sc_text_bind_foa)
                            , getString(R.string.sc_text_continue_bind), getString(R.string.sc_text_no_bind), foaBindCallBack);
                } else {
                    if ("Y".equals(data.getMasterMobileFlag()) ||
                            "Y".equals(data.getMasterMobileExpireFlag())) {
                        mPresenter.bindPhone(bingAda, bindPhone, null, oldPhone == null ? "Y" : "N");
                    } else {
                        // The message is formatted with data.getAda(), and the code the user
                        // enters is sent through complainPhone with the "unOnly" argument.
                        verificationCodeDialog = new VerificationCodeDialog(this, getString(R.string.sc_text_identity)
                                , String.format(getText(R.string.sc_text_verific_last_code).toString(), data.getAda()));
                        verificationCodeDialog.setOnSubmitClickListener(new VerificationCodeDialog.OnClickListener() {
                            @Override
                            public void click(String pCode) {
                                if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
                                    ToastUtils.showToast(R.string.text_network_err);
                                } else {
                                    showLoading();
                                    // For the master card the code goes in the fourth argument and
                                    // the number in the second; the spouse branch uses the fifth
                                    // and third.
                                    mPresenter.complainPhone(bingAda, bindPhone, null, pCode, null, "unOnly");
                                }
                            }
                        }).show();
                    }
                }
            } else {
                if ("Y".equals(data.getSpouseBindFoa())) {
                    SimpleDiloag.oKCancelDialog(mContext, getString(R.string.sc_text_phone_bind), getString(R.string.sc_text_bind_foa)
                            , getString(R.string.sc_text_continue_bind), getString(R.string.sc_text_no_bind), foaBindCallBack);
                } else {
                    if ("Y".equals(data.getSpouseMobileFlag()) || "Y".equals(data.getSpouseMobileExpireFlag())) {
                        mPresenter.bindPhone(bingAda, null, bindPhone, oldPhone == null ? "Y" : "N");
                    } else {
                        verificationCodeDialog = new VerificationCodeDialog(this, getString(R.string.sc_text_identity)
                                , String.format(getText(R.string.sc_text_verific_last_code).toString(), data.getAda()));
                        verificationCodeDialog.setOnSubmitClickListener(new VerificationCodeDialog.OnClickListener() {
                            @Override
                            public void click(String pCode) {
                                if (!NetUtil.isNetworkAvailable(AppModule.getInstance().application)) {
                                    ToastUtils.showToast(R.string.text_network_err);
                                } else {
                                    showLoading();
                                    mPresenter.complainPhone(bingAda, null, bindPhone, null, pCode, "unOnly");
                                }
                            }
                        }).show();
                    }
                }
            }

        } else {
            hideLoading();
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    public void getAuthCode(String code, String msg, SmsInfo data) {
        // A success requires both code "200" and non-null data. Otherwise the SMS button is
        // restored so the user can try again.
        if ("200".equals(code) && data != null) {
            hideLoading();
            ToastUtils.showToast(R.string.text_auth_code_sent);
            // When isDebug is set, the received code is logged and filled into the code field,
            // which enables the bind button if a phone number is present.
            if (isDebug) {
                LogUtils.w(TAG, "验证码：" + data.getSmsCode());
                smsCodeEditText.setText(data.getSmsCode());
            }
            smsBtnEnabled = false;
            // Counts down 60000 ms in 1000 ms ticks, and the label shows whole seconds left. For
            // example, 59999 ms remaining shows "59s".
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getSmsBtn.setText(millisUntilFinished / 1000 + "s");
                    getSmsBtn.setTag(false);
                }

                @Override
                public void onFinish() {
                    // Restores the button, its tag and smsBtnEnabled together, so the phone
                    // watcher works normally again.
                    getSmsBtn.setEnabled(true);
                    getSmsBtn.setText(R.string.text_auth_code_again);
                    getSmsBtn.setTag(true);
                    smsBtnEnabled = true;
                }
            };
            timer.start();
        } else {
            hideLoading();
            getSmsBtn.setEnabled(true);
            getSmsBtn.setTag(true);
            // Only the no-network and timeout codes get the network message; every other failure
            // code gets the generic SMS error.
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
        // A verified code leads to checkPhoneBind, with the number in the master or spouse slot
        // according to userType. Its answer arrives in checkBind.
        if ("200".equals(code)) {
            hideLoading();
            String bindPhone = phoneEditText.getText().toString().replaceAll(" ", "");
            if (userType == 1) {
                mPresenter.checkPhoneBind(bingAda, bindPhone, null);
            } else {
                mPresenter.checkPhoneBind(bingAda, null, bindPhone);
            }
        } else {
            hideLoading();
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    public void bindPhoneData(String code, String msg, BindPhoneInfo data) {
        // Closes the loading indicator whatever the result. A success opens the success screen and
        // finishes this one so back does not return here.
        hideLoading();
        if ("200".equals(code) && data != null) {
            startActivity(new Intent(this, BindSuccessActivty.class));
            finish();
        } else {
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    public void complainPhoneData(String code, String msg, BindPhoneInfo data) {
        // Handles the result of the verification-code path the same way bindPhoneData handles a
        // direct bind.
        hideLoading();
        if ("200".equals(code) && data != null) {
            startActivity(new Intent(this, BindSuccessActivty.class));
            finish();
        } else {
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the SMS button after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
