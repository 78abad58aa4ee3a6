/*
 * Base activity for fingerprint screens: onCreate runs the subclass hooks for layout, data, views
 * and widget actions in that order, then builds a FingerprintHelper with this activity as its
 * callback. The three public methods each forward to a different helper authenticate call, and
 * results come back through the AuthenticationCallback methods that subclasses implement.
 */
package com.welnodor.logincenter.module.biometric.fingerprint.base;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

/**
 * @类描述: 指纹 Activity 基类
 */
public abstract class BaseFingerprintActivity extends AppCompatActivity implements FingerprintHelper.AuthenticationCallback {
    protected FingerprintHelper helper;  //指纹授权管理

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so subclasses can look up their views there.
        setContentView(getLayoutId());
        initData();
        initView(savedInstanceState);
        initWidgetActions();

        //指纹授权帮助类
        helper = new FingerprintHelper(this);
        // The helper is created only after all init hooks, so it is still null inside initData,
        // initView and initWidgetActions; calling authenticate from them throws
        // NullPointerException.
        helper.setCallback(this);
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
        // Passes the content with the flag false, whereas authenticateGetCipher passes null with
        // the flag true.
        helper.authenticate(content, false);
    }

    /**
     * 验证签名
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticateGetCipher() {
        helper.authenticate(null, true);
    }
}
