/*
 * Collects a PIN-style entry and checks it through ValidateIdCardPresenter's three-argument
 * validateIdCard with authType 4, opening PwsManageActivity when the check passes. The request
 * fires as soon as the PIN widget reports a complete entry. The next-step button resends the
 * stored value, but shows a dialog instead unless the value is exactly four characters. The result
 * arrives in validateIdCard: a "200" code with IdCardInfo whose checkFlag is false forwards all
 * extras to PwsManageActivity, a true checkFlag shows the not-passed dialog, and anything else
 * goes to SCErrorCenter.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.IdCardInfo;
import com.welnodor.logincenter.widget.PinEntryEditText;
import com.welnodor.logincenter.widget.SimpleDiloag;

/**
 * 身份证校验
 */
public class ValidateVerifyActivity extends BaseActivity implements View.OnClickListener, IValidateIdCardView {
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;
    private PinEntryEditText pinEntryEditText;
    private TextView validateIdCardTv;

    private ValidateIdCardPresenter mPresenter;

    /**
     * Last value reported by the PIN widget; it is null until the first complete entry, and the
     * next-step check treats null as empty.
     */
    private String idCardStr;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_validate_verify;
    }

    @Override
    protected void initViews() {
        initToolBarView();

        mPresenter = new ValidateIdCardPresenter(this);

        validateIdCardTv = findViewById(R.id.next_step_tv);
        validateIdCardTv.setOnClickListener(this);

        pinEntryEditText = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        pinEntryEditText.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // Stored before sending so the next-step button can resend the same value; no
                // length check is applied on this path.
                idCardStr = str.toString();
                mPresenter.validateIdCard(getIntent().getStringExtra("tag_ada"), idCardStr, 4);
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
        } else if (v.getId() == R.id.next_step_tv) {
            // An empty value or any length other than 4, e.g. "123", shows the prompt dialog
            // instead of sending.
            if (StringUtils.isEmpty(idCardStr) || idCardStr.length() != 4) {
                SimpleDiloag.oKDialog(mContext, null, getString(R.string.sc_text_input_last_words),
                        getString(R.string.text_dialog_btn_know), null);
            } else {
                mPresenter.validateIdCard(getIntent().getStringExtra("tag_ada"), idCardStr, 4);
            }
        }
    }


    /**
     * 验证结果
     *
     * @param code   结果码
     * @param msg    结果信息
     * @param idInfo 身份证校验信息
     */
    @Override
    public void validateIdCard(String code, String msg, IdCardInfo idInfo) {
        if ("200".equals(code) && ObjectUtils.isNotEmpty(idInfo)) {
            // checkFlag false means proceed; true keeps the user on this screen with the
            // not-passed dialog.
            if (!idInfo.getCheckFlag()) {
                startActivity(new Intent(ValidateVerifyActivity.this, PwsManageActivity.class).putExtras(getIntent()));
                finish();
            } else {
                SimpleDiloag.oKDialog(mContext, null, getString(R.string.sc_text_check_no_pass),
                        getString(R.string.text_dialog_btn_know), null);
            }

        } else {
            hideLoading();
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }
}
