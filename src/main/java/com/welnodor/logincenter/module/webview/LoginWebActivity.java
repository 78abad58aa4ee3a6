/*
 * Shows a login-center web page in a WebView and can hand the page's result back to the activity
 * that started it. initViews loads the open_url extra with JavaScript and DOM storage on, and
 * exposes this activity to the page as loginCenter only when the neet_result_tag extra is true, so
 * script can reach onResult only in that case. onResult returns ada, phone and userTicket as
 * RESULT_OK extras and closes the page.
 */
package com.welnodor.logincenter.module.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;

/**
 * 登录中心 H5 页面（绑定手机、找回密码/账号、协议等）
 * extra open_url：页面地址；neet_result_tag 为 true 时，页面通过 loginCenter.onResult 交回 ada、手机号、userTicket
 */
public class LoginWebActivity extends BaseActivity {
    /**
     * Keys of the result Intent extras, under which a caller reads the three values back.
     */
    public static final String TAG_WEB_RESULT_ADA = "tag_web_result_ada";
    public static final String TAG_WEB_RESULT_PHONE = "tag_web_result_phone";
    public static final String TAG_WEB_RESULT_USER_TICKET = "tag_web_result_user_ticket";

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_activity_web;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initViews() {
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of passing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra("neet_result_tag", false)) {
            webView.addJavascriptInterface(this, "loginCenter");
        }
        webView.loadUrl(getIntent().getStringExtra("open_url"));
    }

    /**
     * H5 页面完成后调用：window.loginCenter.onResult(ada, phone, userTicket)
     */
    @JavascriptInterface
    public void onResult(final String ada, final String phone, final String userTicket) {
        // Methods marked JavascriptInterface run on a WebView thread, so setResult and finish are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(TAG_WEB_RESULT_ADA, ada);
                data.putExtra(TAG_WEB_RESULT_PHONE, phone);
                data.putExtra(TAG_WEB_RESULT_USER_TICKET, userTicket);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
