/*
 * Fingerprint login screen for a returning user. initData reads a DbLockInfo from the arguments
 * under LoginActivity.USER_INFO. initView greets that user, wires three views, warns when the
 * system lock screen or enrolled fingerprints are missing, and starts a scan at once. A successful
 * scan posts an "onAuthenticationSucceeded" event. Failures stop scanning and show dialogs, gated
 * by isShowDialog until a tap starts a new scan. Lockout offers a switch to LoginByNormalFragment.
 * Other links open LoginTypeSelectFragment as a bottom modal or switch straight to normal login;
 * both stop the running scan first.
 */
package com.welnodor.logincenter.module.biometric.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.ModalDirection;
import com.welnodor.logincenter.module.biometric.fingerprint.base.BaseFingerprintFragment;
import com.welnodor.logincenter.module.login.activity.LoginActivity;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.fragment.LoginTypeSelectFragment;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

/**
 * 指纹验证
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintVerifyFragment extends BaseFingerprintFragment implements View.OnClickListener {
    private DbLockInfo userInfo;

    /**
     * 是否已经显示弹窗
     */
    private boolean isShowDialog = false;

    public static FingerprintVerifyFragment newInstance() {
        return new FingerprintVerifyFragment();
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            userInfo = (DbLockInfo) getArguments().getSerializable(LoginActivity.USER_INFO);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lc_fragment_fingerprint_login;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView(Bundle savedInstanceState) {
        if (userInfo != null) {
            TextView tvUsername = mView.findViewById(R.id.tv_username);
            // The stored name is decrypted, passed through handleUserName, then formatted into the
            // login welcome text.
            String name = handleUserName(AESHelper.Decrypt(userInfo.getUserName()));
            tvUsername.setText(String.format(getText(R.string.lc_text_welcome_login).toString(), name));
        }
        mView.findViewById(R.id.fingerprint_imv).setOnClickListener(this);
        mView.findViewById(R.id.more_login_way_tv).setOnClickListener(this);
        mView.findViewById(R.id.change_account_login_tv).setOnClickListener(this);
        // The notice is shown only when isOpenFingerprint fails, and the scan on the next line
        // starts either way.
        if (!isOpenFingerprint()) {
            SimpleDiloag.oKDialog(getContext(), "", getString(R.string.lc_text_unauthorized_biometrics), getString(R.string.text_dialog_btn_know), null);
        }
        // Scanning begins as soon as the view is built, without waiting for a tap.
        helper.authenticate();
    }

    @Override
    public void initWidgetActions() {

    }

    @Override
    public void onAuthenticationSucceeded(String content) {
        postEven(new LoginEven<Boolean>("onAuthenticationSucceeded", true));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onAuthenticationFail(int failCount) {
        if(isShowDialog) return;
        // Every counted failure stops scanning; a tap on the fingerprint image restarts it.
        helper.stopAuthenticate();
        // Three failures show the retry hint; a fourth or later reuses the lockout dialog, which
        // still runs because isShowDialog is false here.
        if (failCount >= 4) {
            // 指纹错误
            onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, null);
            return;
        }
        isShowDialog = true;
        SimpleDiloag.oKCancelDialog(
                activity,
                R.mipmap.finger_red,
                "",
                getString(R.string.lc_text_auth_error_hint),
                activity.getString(R.string.text_dialog_btn_know),
                null,
                null
        );
    }

    /**
     * 错误提示
     *
     * @param errMsgId
     * @param errString
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if(isShowDialog) return;
        // The flag is set even for codes the switch ignores, so those errors show nothing yet
        // block later dialogs.
        isShowDialog = true;
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT: // 验证错误 >=4
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                // Unlike the setup screen, this dialog has a title and an other-way button wired
                // to callBack.
                SimpleDiloag.oKCancelDialog(
                        activity,
                        R.mipmap.finger_red,
                        getString(R.string.lc_text_auth_fail),
                        getString(R.string.lc_text_morethan_count_hint),
                        activity.getString(R.string.lc_text_otherway),
                        null,
                        callBack
                );
                break;
        }
    }

    private SimpleDiloag.DialogSimpleCallBack callBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean refreash) {
            // Position 0 is the other-way button, which moves to password login; other positions
            // keep this screen.
            if (position == 0) {
                switchPage(LoginByNormalFragment.class, null);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_login_way_tv) {
            // The scan is stopped before the selector opens, so none keeps running under the
            // modal.
            helper.stopAuthenticate();
            // Modal height is the full screen height when the status bar is visible, otherwise
            // screen height minus action bar height, e.g. 2000 minus 150 gives 1850.
            pushModalFragment(
                    ModalDirection.BOTTOM,
                    BarUtils.isStatusBarVisible(getActivity())
                            ? ScreenUtils.getScreenHeight()
                            : ScreenUtils.getScreenHeight() - BarUtils.getActionBarHeight(),
                    LoginTypeSelectFragment.newInstance()
            );
        }
        // The first branch has no return, but the view ids differ, so at most one branch acts per
        // click.
        if (v.getId() == R.id.change_account_login_tv) {
            helper.stopAuthenticate();
            switchPage(LoginByNormalFragment.class, null);
            return;
        }
        if (v.getId() == R.id.fingerprint_imv) {
            if (!helper.isAuthenticate()) {
                // System setup is rechecked on every tap; when it is missing, the notice replaces
                // the scan.
                if (!isOpenFingerprint()) {
                    SimpleDiloag.oKDialog(getContext(), "", getString(R.string.lc_text_unauthorized_biometrics), getString(R.string.text_dialog_btn_know), null);
                } else {
                    isShowDialog = false;
                    helper.authenticate();
                }
            }
            return;
        }
    }

    /**
     * 检查手机是否开启系统指纹
     */
    public boolean isOpenFingerprint() {
        // Returns true only when the device has a secure lock screen and at least one enrolled
        // fingerprint; the lock screen is checked first.
        KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
        if (!keyguardManager.isKeyguardSecure()) {
            // 没开启锁屏密码
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // 没开启录入指纹
            return false;
        }
        return true;
    }

}
