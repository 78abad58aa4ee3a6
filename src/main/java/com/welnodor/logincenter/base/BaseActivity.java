/*
 * Base for the app's activities. onCreate sets the subclass layout from attachLayoutRes and then
 * calls initViews, so views are already inflated when initViews looks them up. It also provides a
 * lazily created, non-cancelable loading dialog, helpers for drawing content under a transparent
 * status bar, and dismissal of the dialog in onDestroy.
 */
package com.welnodor.logincenter.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;

/**
 * Activity 基类：设置布局、加载框、状态栏
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected boolean isDebug;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isDebug = AppModule.getInstance().isDebug;
        // setContentView must run before initViews, or findViewById calls made there return null.
        setContentView(attachLayoutRes());
        initViews();
    }

    protected abstract int attachLayoutRes();

    protected abstract void initViews();

    public void showLoading() {
        // Built once and reused. Setting it non-cancelable stops the back key from dismissing it
        // while work runs.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.base_loading_dialog);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // Showing a dialog on a finishing activity can fail with a bad window token, so the show
        // is skipped in that case.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 状态栏全透明，内容延伸到状态栏下
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 内容布局是否为状态栏留出空间
     */
    protected void setFitSystemWindow(boolean fitSystemWindow) {
        // The first child of the content frame is the root of the layout set in onCreate, so this
        // only works after setContentView.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (contentView != null) {
            contentView.setFitsSystemWindows(fitSystemWindow);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window is torn down, so it is not leaked with the
        // activity.
        hideLoading();
        super.onDestroy();
    }
}
