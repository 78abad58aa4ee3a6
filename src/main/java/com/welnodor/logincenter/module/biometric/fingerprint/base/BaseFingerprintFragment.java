/*
 * Fragment base for fingerprint screens: onCreateView inflates the layout from getLayoutId, builds
 * a FingerprintHelper with this fragment as callback, then runs the data, view and widget hooks.
 * Authentication requests forward to the helper, and onPause stops any running authentication.
 * handleUserName masks a phone number or name for display.
 */
package com.welnodor.logincenter.module.biometric.fingerprint.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.welnodor.logincenter.module.login.base.BaseLoginFragment;

import java.util.regex.Pattern;

/**
 * @类描述: 指纹 Fragment 基类
 */
public abstract class BaseFingerprintFragment extends BaseLoginFragment implements FingerprintHelper.AuthenticationCallback {
    public View mView;
    public FingerprintHelper helper;  //指纹授权管理

    @Override
    protected int attachLayoutRes() {
        // Returns 0 because this class inflates its layout itself from getLayoutId in
        // onCreateView.
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        mView = inflater.inflate(getLayoutId(), container, false);

        //指纹授权帮助类
        helper = new FingerprintHelper(getActivity());
        // Unlike the activity base, the helper exists before the init hooks run, so those hooks
        // may start authentication.
        helper.setCallback(this);

        initData();
        initView(savedInstanceState);
        initWidgetActions();

        return mView;
    }

    @Override
    protected void initViews() {

    }

    public abstract void initData();

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initWidgetActions();

    /**
     * 仅查询指纹
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticate() {
        helper.authenticate();
    }

    /**
     * 加签名
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticateSetCipher(String content) {
        helper.authenticate(content, false);
    }

    /**
     * 验证签名
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticateGetCipher() {
        helper.authenticate(null, true);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPause() {
        super.onPause();
        // helper is assigned only in onCreateView, so it stays null if pause comes before the view
        // was created.
        if (helper != null) {
            helper.stopAuthenticate();
        }
    }

    /**
     * 用户名按需（手机号隐藏四位，名字部分隐藏）显示处理
     *
     * @param username 用户名
     */
    protected String handleUserName(String username) {
        // Null or empty input yields an empty string.
        if (TextUtils.isEmpty(username)) {
            return "";
        }

        // 隐藏手机号四位
        if (Pattern.compile("[0-9]*").matcher(username).matches() && username.length() == 11) {
            username = username.substring(0, 3) + "****" + username.substring(7, 11);
        } else {
            // One character is returned unchanged; "AB" becomes "A*", "ABC" becomes "A*C", "ABCD"
            // becomes "A**D".
            if (username.length() == 1) {
                // 单个名字
            } else if (username.length() == 2) {
                // 两个名字
                username = username.substring(0, 1) + "*";
            } else if (username.length() == 3) {
                // 三个名字
                username = username.substring(0, 1) + "*" + username.substring(2, 3);
            } else if (username.length() == 4) {
                // 四个名字
                username = username.substring(0, 1) + "**" + username.substring(3, 4);
            } else {
                // Five or more characters keep only the first and last, e.g. "ABCDEF" becomes
                // "A**...F".
                username = username.substring(0, 1) + "**..." + username.substring(username.length() - 1);
            }
        }

        return username;
    }
}
