/*
 * Shows a modal sheet with recovery choices for a forgotten password or a forgotten account, plus
 * cancel. `initViews` binds the three buttons to this fragment as click listener. On devices with
 * a navigation bar, it also sizes a spacer view to that bar's height. Each recovery button builds
 * a web URL from `BASE_URL`, a path and the app channel id. It then opens `LoginWebActivity` for a
 * result through the host activity and dismisses itself, so the host activity handles whatever the
 * web flow returns.
 */
package com.welnodor.logincenter.module.login;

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

public class ForgetFragment extends BaseFragment implements View.OnClickListener {
    private Button accountBtn;
    private Button passwordBtn;
    private Button  cancelBtn;
    private boolean isDebug;
    private View line;

    public ForgetFragment() {
    }

    public static ForgetFragment newInstance() {
        return new ForgetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the page-view event in `onCreate`, so it fires once per fragment instance rather
        // than each time the views are rebuilt.
        ZhugeSDKHelper.trackPageView("LoginCenter_找回密码入口页","LoginCenter","无");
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
        // The spacer keeps its layout-defined visibility unless a navigation bar is present. In
        // that case its height is set to the bar height, then it is shown. `setLayoutParams` is
        // needed so the new height is applied.
        if(MenuKeyUtils.checkDeviceHasNavigationBar(activity)) {
            ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
            layoutParams.height = MenuKeyUtils.getNavigationBarHeight(activity);
            line.setLayoutParams(layoutParams);
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The channel id is read on every click and appended unencoded to the query string. A null
        // value becomes the literal text "null".
        String channelId = AppModule.getInstance().app_channel_id;
        if (v.getId() == R.id.btn_forget_password){
            String url = CommonStringUtil.BASE_URL + "alc/forget/passwordByCode?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class).putExtra("open_url", url).putExtra("neet_result_tag", true);

            // Started from the host activity, not this fragment, so the result is delivered to the
            // activity under `OPEN_WEBVIEW_TAG`. This matters because the fragment is dismissed
            // immediately afterwards.
            getActivity().startActivityForResult(intent, LoginActivity.OPEN_WEBVIEW_TAG);

            popModalFragment();

        }else if (v.getId() == R.id.btn_forget_account){
            // Same redirect and channel parameters and the same launch as the password branch;
            // only the URL path differs.
            String url = CommonStringUtil.BASE_URL + "alc/forget/adaNoByPhoneNum?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class).putExtra("open_url", url).putExtra("neet_result_tag", true);

            getActivity().startActivityForResult(intent, LoginActivity.OPEN_WEBVIEW_TAG);
            popModalFragment();

        }else if (v.getId() == R.id.btn_cancel){
            // Cancel only dismisses the sheet and starts nothing.
            popModalFragment();

        }
    }

}
