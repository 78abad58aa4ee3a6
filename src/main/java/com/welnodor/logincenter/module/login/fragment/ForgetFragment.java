/*
 * Shows a sheet with options to recover a password or an account number, or to cancel. Each
 * recovery button opens LoginWebActivity on a server page built from BASE_URL and the channel id.
 * The page is started for result through the host activity, and the button then closes this sheet
 * with popModalFragment. A spacer view is sized to the navigation bar height when the device has
 * one.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.CommonStringUtil;
import com.welnodor.logincenter.utils.MenuKeyUtils;
import com.welnodor.logincenter.utils.ZhugeSDKHelper;

/**
 * 找回密码/账号入口
 */
public class ForgetFragment extends BaseFragment implements View.OnClickListener {
    private Button passwordBtn;
    private Button accountBtn;
    private Button cancelBtn;

    private View line;
    private boolean isDebug;

    public static ForgetFragment newInstance() {
        return new ForgetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics page view each time the fragment is created.
        ZhugeSDKHelper.trackPageView("LoginCenter_找回密码入口页", "LoginCenter", "无");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_fragment_forget_acount;
    }

    @Override
    protected void initViews() {
        isDebug = AppModule.getInstance().isDebug;
        line = mRootView.findViewById(R.id.line);
        passwordBtn = mRootView.findViewById(R.id.btn_forget_password);
        passwordBtn.setOnClickListener(this);
        accountBtn = mRootView.findViewById(R.id.btn_forget_account);
        accountBtn.setOnClickListener(this);
        cancelBtn = mRootView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        // Without a navigation bar the spacer keeps its layout height and visibility.
        boolean isHasNav = MenuKeyUtils.checkDeviceHasNavigationBar(activity);
        if (isHasNav) {
            ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
            layoutParams.height = MenuKeyUtils.getNavigationBarHeight(activity);
            line.setLayoutParams(layoutParams);
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        String chanelId = AppModule.getInstance().app_channel_id;
        String websiteUrl;
        if (view.getId() == R.id.btn_forget_password) {
            // With channel id "7" this gives BASE_URL +
            // "alc/forget/passwordByCode?redirectUrl=setAcountNum&channelId=7"; a null id would
            // append the text "null".
            websiteUrl = CommonStringUtil.BASE_URL + "alc/forget/passwordByCode" + "?redirectUrl=setAcountNum&channelId=" + chanelId;

            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", websiteUrl);
            intent.putExtra("neet_result_tag", true);
            // The activity starts the page rather than the fragment, so the result with request
            // code OPEN_WEBVIEW_TAG reaches the activity's onActivityResult.
            getActivity().startActivityForResult(intent, LoginByNormalFragment.OPEN_WEBVIEW_TAG);

            // The sheet closes right after the launch, so it is gone when the user comes back from
            // the web page.
            popModalFragment();

        } else if (view.getId() == R.id.btn_forget_account) {
            // Same launch as the password path; only the server page differs.
            websiteUrl = CommonStringUtil.BASE_URL + "alc/forget/adaNoByPhoneNum" + "?redirectUrl=setAcountNum&channelId=" + chanelId;

            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", websiteUrl);
            intent.putExtra("neet_result_tag", true);
            getActivity().startActivityForResult(intent, LoginByNormalFragment.OPEN_WEBVIEW_TAG);

            popModalFragment();

        } else if (view.getId() == R.id.btn_cancel) {
            popModalFragment();

        }
    }
}
