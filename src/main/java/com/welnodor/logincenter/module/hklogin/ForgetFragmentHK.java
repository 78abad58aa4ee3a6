/*
 * Shows the modal sheet where the user picks password recovery or account recovery, or cancels.
 * initViews binds all three buttons to this fragment's onClick and sizes the bottom spacer. Both
 * recovery choices open LoginWebActivity with a different server path and then close this modal.
 */
package com.welnodor.logincenter.module.hklogin;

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
 * description: 忘记密码和忘记账号的中间提示页面
 */
public class ForgetFragmentHK extends BaseFragment implements View.OnClickListener {


    private boolean isDebug;
    private View line;
    private Button passwordBtn;
    private Button accountBtn;
    private Button cancelBtn;


    public ForgetFragmentHK() {

    }

    public static ForgetFragmentHK newInstance() {
        return new ForgetFragmentHK();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面浏览埋点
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


        // When the device has an on-screen navigation bar, the spacer view takes exactly that
        // bar's height and is made visible, so the buttons sit above the bar; otherwise the spacer
        // keeps its layout settings.
        if (MenuKeyUtils.checkDeviceHasNavigationBar(activity)) {
            ViewGroup.LayoutParams lineParams = line.getLayoutParams();
            lineParams.height = MenuKeyUtils.getNavigationBarHeight(activity);
            line.setLayoutParams(lineParams);
            line.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public void onClick(View v) {
        // Both recovery branches build a URL with redirectUrl=setAcountNum and the current channel
        // id; the cancel branch never builds one, so lang_url stays empty there.
        String lang_url = "";
        String channelId = AppModule.getInstance().app_channel_id;
        if (v.getId() == R.id.btn_forget_password) {
            lang_url = CommonStringUtil.BASE_URL + "alc/forget/passwordByCode?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", lang_url);
            intent.putExtra("neet_result_tag", true);
            // The launch goes through the host activity, so the result for
            // LoginActivityHK.OPEN_WEBVIEW_TAG is delivered to that activity; this matters because
            // the modal is popped right after.
            getActivity().startActivityForResult(intent, LoginActivityHK.OPEN_WEBVIEW_TAG);
            popModalFragment();

        } else if (v.getId() == R.id.btn_forget_account) {
            // Same launch as the password branch; only the server path for account recovery
            // differs.
            lang_url = CommonStringUtil.BASE_URL + "alc/forget/adaNoByPhoneNum?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", lang_url);
            intent.putExtra("neet_result_tag", true);
            getActivity().startActivityForResult(intent, LoginActivityHK.OPEN_WEBVIEW_TAG);
            popModalFragment();

        } else if (v.getId() == R.id.btn_cancel) {
            popModalFragment();
        }



    }


}
