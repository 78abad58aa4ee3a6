/*
 * Shows the result screen of a phone binding step in one of two modes, chosen by whether the
 * launch intent carries a bound phone number. Without one, it reports a fresh binding and its
 * button opens the security center main screen. With one, it shows the already-bound number, and
 * its button opens VerifyPhoneActivity to change the binding, forwarding the phone, account and
 * user type extras. initViews reads the extras first, because the toolbar title and the button
 * text both branch on bingPhone.
 */
package com.welnodor.logincenter.module.securitycenter.phone;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.module.securitycenter.SecurityCenterMainActivity;

public class BindSuccessActivty extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTextView;                //标题
    private ImageView mBackImageView;               //返回按钮
    private View mLineView;                         //底部线
    private TextView bingSuccessTv;               //已绑定手机号
    private TextView phoneNumTv;                   //手机号
    private Button successBindBtn;              //进入安全中心/更换绑定按钮
    private int userType;                       //用户类型
    private String bingPhone;                   //绑定手机
    private String bingAda;                     //绑定账号

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_success_bind_phone;
    }

    @Override
    protected void initViews() {
        bingPhone = getIntent().getStringExtra("tag_bind_phone");
        bingAda = getIntent().getStringExtra("tag_ada");
        // Falls back to 1 when the extra is absent; the value is only forwarded unchanged when
        // changing the binding.
        userType = getIntent().getIntExtra("tag_user_type", 1);
        initToolBarView();
        successBindBtn = (Button) findViewById(R.id.btn_enter_sc);
        successBindBtn.setOnClickListener(this);
        bingSuccessTv = (TextView) findViewById(R.id.has_bind_num_tv);
        phoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
        // StringUtils.isEmpty counts null as empty, so a missing phone extra also selects the
        // fresh-success mode.
        if (StringUtils.isEmpty(bingPhone)) {
            successBindBtn.setText(getText(R.string.sc_text_enter_sc));
            bingSuccessTv.setText(getText(R.string.sc_text_bind_phone_success));
            phoneNumTv.setVisibility(View.GONE);
        } else {
            successBindBtn.setText(getText(R.string.sc_text_change_bind));
            bingSuccessTv.setText(getText(R.string.sc_text_ada_has_bind));
            phoneNumTv.setVisibility(View.VISIBLE);
            // Removes spaces for display only, so "138 0000 0000" shows as "13800000000"; the
            // unmodified bingPhone is what gets forwarded on click.
            String phone = bingPhone.replaceAll(" ", "");
            phoneNumTv.setText(phone);
        }
        successBindBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg_enabled_blue));
    }

    private void initToolBarView() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mLineView = findViewById(R.id.view_line);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        if (StringUtils.isEmpty(bingPhone)) {
            mTitleTextView.setText(getText(R.string.sc_bing_phone_success));
        } else {
            mTitleTextView.setText(getText(R.string.sc_text_phone));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.btn_enter_sc) {
            // Repeats the initViews test so the button's action always matches the label it was
            // given.
            if (StringUtils.isEmpty(bingPhone)) {
                startActivity(new Intent(this, SecurityCenterMainActivity.class));
                finish();
            } else {
                Intent intent = new Intent(this, VerifyPhoneActivity.class);
                intent.putExtra("tag_bind_phone", bingPhone);
                intent.putExtra("tag_ada", bingAda);
                intent.putExtra("tag_user_type", userType);
                startActivity(intent);
                // Closes this screen so going back from the verification screen skips this result
                // page.
                finish();
            }
        }
    }
}
