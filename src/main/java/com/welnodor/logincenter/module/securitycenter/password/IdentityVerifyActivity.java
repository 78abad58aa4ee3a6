/*
 * Screen that asks for an ID card number in a PIN-style field, verifies it and, on success, opens
 * the password management screen. Each completed entry takes the stored, encrypted ada, decrypts
 * it with AESHelper and hands it with the entered number to IdentityVerifyPresenter. A loading
 * indicator shows until the presenter calls back verifySuccess or verifyFail.
 */
package com.welnodor.logincenter.module.securitycenter.password;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.VerifyIdCardResult;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.widget.PinEntryEditText;

public class IdentityVerifyActivity extends BaseActivity implements View.OnClickListener,IdentityVerifyView {
    private IdentityVerifyPresenter presenter;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private View mLineView;
    private TextView mTitleRightTextView;
    private PinEntryEditText pinEntryEditText;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_validate_verify;
    }
    @Override
    protected void initViews() {
        // The presenter must exist before the PIN listener below can fire.
        presenter=new IdentityVerifyPresenter(this);
        initToolBarView();
        pinEntryEditText = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        pinEntryEditText.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence charSequence) {
                pinEntryEditText.setText(null);
                String idCard = charSequence.toString();
                // The account id is stored encrypted under "data_login_ada" and is only decrypted
                // here, at request time.
                presenter.verifyIdCard(AESHelper.Decrypt(SPUtils.getInstance().getString("data_login_ada")),idCard);
                showLoading();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void verifySuccess(VerifyIdCardResult result) {
        hideLoading();
        // Copies this screen's incoming extras onto the new intent so the tag_ada, tag_abo and
        // related values PwsManageActivity reads pass through; finishing afterwards keeps Back
        // from returning to verification.
        startActivity(new Intent(this,PwsManageActivity.class).putExtras(getIntent()));
        finish();
    }

    @Override
    public void verifyFail(String code, Object msg) {
        hideLoading();
        // SCErrorCenter chooses between a toast and a dialog from the code alone; msg is not
        // shown.
        new SCErrorCenter(mContext).showToastOrDialog(code);
    }
    /**
     * Wires the back icon to onClick and sets the identity title; the line view and right button
     * are looked up but not changed.
     */
    protected void initToolBarView() {
        mBackImageView=(ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView=findViewById(R.id.view_line);

        mTitleTextView =(TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_text_identity));

        mTitleRightTextView=(TextView) findViewById(R.id.tv_right_btn);

    }
}
