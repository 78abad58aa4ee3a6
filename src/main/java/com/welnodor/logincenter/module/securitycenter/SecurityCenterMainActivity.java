/*
 * Security center screen for the logged-in account, whose ada is read from shared preferences and
 * decrypted. Loading chains two requests: the phone-binding query and, once it succeeds, the
 * password-status check, which hides the loading indicator; a failure at either step goes to
 * SCErrorCenter. A phone row opens the bind page when no number is bound and the bound-number page
 * otherwise, and the password row opens identity verification with the fetched data. verifySuccess
 * then opens password management with the same extras.
 */
package com.welnodor.logincenter.module.securitycenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.engine.SCErrorCenter;
import com.welnodor.logincenter.model.BindPhoneInfo;
import com.welnodor.logincenter.model.DistributorType;
import com.welnodor.logincenter.model.FoaPwsInfo;
import com.welnodor.logincenter.model.VerifyIdCardResult;
import com.welnodor.logincenter.module.securitycenter.password.IdentityVerifyActivity;
import com.welnodor.logincenter.module.securitycenter.password.PwsManageActivity;
import com.welnodor.logincenter.module.securitycenter.phone.BindPhoneNumActivity;
import com.welnodor.logincenter.module.securitycenter.phone.BindSuccessActivty;
import com.welnodor.logincenter.utils.AESHelper;

/**
 * 安全中心：主卡、配偶卡绑定的手机号，密码管理
 */
public class SecurityCenterMainActivity extends BaseActivity implements ISecurityCenterView, View.OnClickListener {
    private SecurityCenterPresenter mPresenter;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private TextView masterPhoneTv;                 //主卡绑定手机
    private TextView spousePhoneTv;                 //配偶卡绑定手机
    private TextView pwsTv;                         //密码管理
    private String ada;                             //登录账号
    /**
     * onClick and pwsIntent expect both to be set, which happens only after the matching query
     * returns 200 with data.
     */
    private BindPhoneInfo bindPhoneInfo;
    private FoaPwsInfo foaPwsInfo;

    @Override
    protected int attachLayoutRes() {
        return R.layout.sc_activity_security_center;
    }

    @Override
    protected void initViews() {
        // The stored ada is encrypted, so it is decrypted before it goes into queries and extras.
        ada = AESHelper.Decrypt(SPUtils.getInstance().getString("data_login_ada"));
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mBackImageView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleTextView.setText(getText(R.string.sc_text_security_center));
        masterPhoneTv = (TextView) findViewById(R.id.master_phone_tv);
        masterPhoneTv.setOnClickListener(this);
        spousePhoneTv = (TextView) findViewById(R.id.spouse_phone_tv);
        spousePhoneTv.setOnClickListener(this);
        pwsTv = (TextView) findViewById(R.id.pws_tv);
        pwsTv.setOnClickListener(this);
        mPresenter = new SecurityCenterPresenter(this);
        // Loading stays on through both requests and is hidden by checkFoaPwsData or by a failed
        // bind query.
        showLoading();
        mPresenter.queryBindByAda(ada);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.master_phone_tv) {
            // User type 1 is the master card and 2 the spouse card, passed on as tag_user_type.
            openPhone(1, bindPhoneInfo.getMasterMobile());
        } else if (v.getId() == R.id.spouse_phone_tv) {
            openPhone(2, bindPhoneInfo.getSpouseMobile());
        } else if (v.getId() == R.id.pws_tv) {
            startActivity(pwsIntent(IdentityVerifyActivity.class));
        }
    }

    //已绑定：查看、更换绑定；未绑定：绑定手机
    private void openPhone(int userType, String phone) {
        // Example: an empty or null phone opens BindPhoneNumActivity to bind one, while a number
        // opens BindSuccessActivty to view or change it.
        Intent intent = new Intent(this, StringUtils.isEmpty(phone) ? BindPhoneNumActivity.class : BindSuccessActivty.class);
        intent.putExtra("tag_bind_phone", phone);
        intent.putExtra("tag_ada", ada);
        intent.putExtra("tag_user_type", userType);
        startActivity(intent);
    }

    //密码管理页面读取的参数
    private Intent pwsIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("tag_ada", ada);
        // tag_abo carries the distributor type string, not a flag.
        intent.putExtra("tag_abo", bindPhoneInfo.getDistributorType());
        intent.putExtra("tag_foa_has_password", foaPwsInfo.isHasPassword());
        intent.putExtra("tag_question", foaPwsInfo.getQuestion());
        return intent;
    }

    private void showPhone(TextView tv, String name, String phone) {
        // Example: name "A" with no phone shows "A" and two spaces followed by the bind-phone
        // prompt; with a phone, the number follows the two spaces.
        tv.setText(name + "  " + (StringUtils.isEmpty(phone) ? getString(R.string.sc_bing_phone_num) : phone));
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void queryBindByAda(String code, String msg, BindPhoneInfo data) {
        if ("200".equals(code) && data != null) {
            bindPhoneInfo = data;
            showPhone(masterPhoneTv, data.getMasterName(), data.getMasterMobile());
            // The spouse row is shown only when the response names a spouse account.
            if (!StringUtils.isEmpty(data.getSpouseAda())) {
                showPhone(spousePhoneTv, data.getSpouseName(), data.getSpouseMobile());
            }
            // The password check needs the distributor type from this response, which is why it
            // runs only after the bind query succeeds.
            mPresenter.checkFoaPassword(ada, data.getDistributorType());
        } else {
            hideLoading();
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    public void checkFoaPwsData(String code, String msg, FoaPwsInfo data) {
        hideLoading();
        if ("200".equals(code) && data != null) {
            foaPwsInfo = data;
            // An ABO distributor type counts as having a password whatever the flag says, so the
            // row reads change password.
            boolean hasPassword = DistributorType.ABO.equals(bindPhoneInfo.getDistributorType()) || data.isHasPassword();
            pwsTv.setText(hasPassword ? R.string.sc_change_psw : R.string.sc_set_psw);
            pwsTv.setVisibility(View.VISIBLE);
        } else {
            new SCErrorCenter(mContext).showToastOrDialog(code);
        }
    }

    @Override
    public void verifySuccess(VerifyIdCardResult result) {
        hideLoading();
        // Identity verification reports success here, and the same extras now go to the password
        // management page.
        startActivity(pwsIntent(PwsManageActivity.class));
    }

    @Override
    public void verifyFail(String code, Object msg) {
        hideLoading();
        new SCErrorCenter(mContext).showToastOrDialog(code);
    }
}
