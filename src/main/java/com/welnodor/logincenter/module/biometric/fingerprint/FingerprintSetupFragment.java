/*
 * Fingerprint setup screen in the login flow. initData reads a DbLockInfo from the arguments under
 * LoginActivity.USER_INFO, and initView greets that user and wires the fingerprint image and the
 * skip link. Tapping the image starts a scan through helper. A successful scan posts a
 * "setupAuthenticationComplete" event, while failures stop scanning and show a dialog.
 * isShowDialog blocks further dialogs until the next tap starts a new scan. Skipping asks for
 * confirmation and then calls loginSuccess(false).
 */
package com.welnodor.logincenter.module.biometric.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.module.biometric.fingerprint.base.BaseFingerprintFragment;
import com.welnodor.logincenter.module.login.activity.LoginActivity;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.widget.SimpleDiloag;

/**
 * 指纹设置界面
 */
public class FingerprintSetupFragment extends BaseFingerprintFragment implements View.OnClickListener {

    /**
     * Filled only from fragment arguments; if still null in initView, no name is shown.
     */
    private DbLockInfo userInfo;

    /**
     * 是否已经显示弹窗
     */
    private boolean isShowDialog = false;

    public static FingerprintSetupFragment newInstance() {
        return new FingerprintSetupFragment();
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            userInfo = (DbLockInfo) getArguments().getSerializable(LoginActivity.USER_INFO);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lc_fragment_fingerprint_setup;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView(Bundle savedInstanceState) {
        if (userInfo != null) {
            TextView tvUsername = mView.findViewById(R.id.tv_username);
            // The user name is stored encrypted: it is decrypted, passed through handleUserName,
            // then formatted into the welcome text.
            String name = handleUserName(AESHelper.Decrypt(userInfo.getUserName()));
            tvUsername.setText(String.format(getText(R.string.lc_text_welcome_setting).toString(), name));
        }
        mView.findViewById(R.id.fingerprint_imv).setOnClickListener(this);
        mView.findViewById(R.id.skip_setting_fingerprint_tv).setOnClickListener(this);
    }

    @Override
    public void initWidgetActions() {

    }

    @Override
    public void onAuthenticationSucceeded(String content) {
        // This event name tells setup apart from the verify screen, which posts
        // "onAuthenticationSucceeded".
        postEven(new LoginEven<Boolean>("setupAuthenticationComplete", true));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onAuthenticationFail(int failCount) {
        if (isShowDialog) return;
        // Scanning stops on every counted failure; the user restarts it by tapping the fingerprint
        // image.
        helper.stopAuthenticate();
        // Three failures show the retry hint; a fourth or later takes the lockout path.
        // isShowDialog is still false here, so onAuthenticationError is not blocked.
        if (failCount >= 4) {
            onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, null);
            return;
        }
        isShowDialog = true;
        // Single acknowledge button with null callbacks, so nothing in this class reacts to its
        // buttons.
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
        // The flag is set even for codes the switch ignores, so those errors show no dialog yet
        // still block later ones until the next tap.
        if (isShowDialog) return;
        isShowDialog = true;
        switch (errMsgId) {
            // Both lockout codes share the too-many-attempts message; other codes show no dialog.
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT: // 验证错误 >=4
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                SimpleDiloag.oKCancelDialog(
                        activity,
                        R.mipmap.finger_red,
                        "",
                        getString(R.string.lc_text_auth_error_morethan_count_hint),
                        activity.getString(R.string.text_dialog_btn_know),
                        null,
                        null
                );
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip_setting_fingerprint_tv) {
            SimpleDiloag.oKCancelDialog(
                    activity,
                    "",
                    "",
                    activity.getString(R.string.lc_text_if_skip_set_free_password),
                    skipSetupCallBack
            );
            return;
        }

        if (v.getId() == R.id.fingerprint_imv) {
            // A tap while a scan is running does nothing; otherwise the flag is cleared so the new
            // scan can report failures again.
            if (!helper.isAuthenticate()) {
                isShowDialog = false;
                helper.authenticate();
            }
            return;
        }
    }

    private SimpleDiloag.DialogSimpleCallBack skipSetupCallBack = new SimpleDiloag.DialogSimpleCallBack() {
        @Override
        public void callBack(int position, boolean refreash) {
            // Position 0 confirms skipping; any other position leaves the user on this screen.
            if (position == 0) {
                loginSuccess(false);
            }
        }
    };
}
