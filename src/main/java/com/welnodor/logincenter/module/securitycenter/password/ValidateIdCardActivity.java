/*
 * Lets the user enter an ID card number, submits it for verification and moves on to
 * BindPhoneNumActivity when it passes. initViews creates a ValidateIdCardPresenter with this
 * activity as its view, then wires the clear icon and the submit button. A text watcher disables
 * submit and hides the clear icon while the field is empty, and shows the icon and enables submit
 * otherwise. Submitting shows loading and calls the two-argument validateIdCard with the tag_ada
 * extra. The reply arrives in validateIdCard, which hides loading and then either forwards this
 * activity's extras to BindPhoneNumActivity on code "200" or hands the code to SCErrorCenter.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.IdCardInfo;
import com.welnodor.logincenter.module.securitycenter.phone.BindPhoneNumActivity;

/**
 * 身份证校验
 */
public class ValidateIdCardActivity extends BaseActivity implements View.OnClickListener, IValidateIdCardView {
    private static String TAG = "VerifyPhoneActivity";

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;

    private EditText idCardEditText;
    private Button submitBtn;

    private ImageView ivIdCardClear;

    private ValidateIdCardPresenter mPresenter;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_validate_idcard;
    }

    @Override
    protected void initViews() {
        initToolBarView();

        // The presenter keeps this activity as its view, so results come back through
        // validateIdCard below.
        mPresenter = new ValidateIdCardPresenter(this);

        idCardEditText = findViewById(R.id.sms_code_edt);
        ivIdCardClear = findViewById(R.id.iv_sms_code_clear);
        ivIdCardClear.setOnClickListener(this);

        submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);

        idCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables submit and hides the clear icon; any text, even one
                // character, enables submit, and no format check is done here.
                if (ObjectUtils.isEmpty(s.toString())) {
                    submitBtn.setBackgroundResource(R.drawable.btn_bg_enabled);
                    submitBtn.setEnabled(false);
                    ivIdCardClear.setVisibility(View.GONE);
                } else {
                    ivIdCardClear.setVisibility(View.VISIBLE);
                    submitBtn.setEnabled(true);
                }
            }
        });
        idCardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            /**
             * 重写焦点变化监听函数
             *
             * @param v        // 焦点变化对象
             * @param hasFocus // 输入框是否获取焦点
             *                 1. 当获取焦点时显示输入框右侧x图标
             *                 2. 当失去焦点时隐藏输入框右侧x图标
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus, the clear icon follows whether the field has text; losing focus
                // hides the icon even when text is present, and also hides the soft keyboard.
                if (hasFocus) {
                    if (ObjectUtils.isNotEmpty(idCardEditText.getText().toString())) {
                        ivIdCardClear.setVisibility(View.VISIBLE);
                    } else {
                        ivIdCardClear.setVisibility(View.GONE);
                    }
                } else {
                    if (ivIdCardClear != null) {
                        ivIdCardClear.setVisibility(View.GONE);
                    }
                    if (idCardEditText != null) {
                        KeyboardUtils.hideSoftInput(idCardEditText);
                    }
                }
            }
        });
    }

    protected void initToolBarView() {
        //返回按钮控件
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        //标题
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_text_identity));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_sms_code_clear) {
            // Clearing the text fires the text watcher, which then disables submit and hides the
            // icon.
            idCardEditText.setText("");
        } else if (v.getId() == R.id.btn_submit) {
            // Loading is shown before the request and hidden in validateIdCard for both success
            // and failure.
            showLoading();
            mPresenter.validateIdCard(getIntent().getStringExtra("tag_ada"), idCardEditText.getText().toString());
        }
    }

    @Override
    public void validateIdCard(String code, String msg, IdCardInfo idInfo) {
        hideLoading();
        if ("200".equals(code)) {
            // putExtras(getIntent()) copies every extra this activity received, including tag_ada,
            // into the next screen's Intent.
            startActivity(new Intent(this, BindPhoneNumActivity.class).putExtras(getIntent()));
            finish();
        } else {
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }
}
