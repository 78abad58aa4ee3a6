/*
 * Presents a modal sheet with three buttons: recover password, recover account number, or cancel.
 * initViews binds all three buttons to this fragment as click listener and, when the device has a
 * virtual navigation bar, sizes a spacer to that bar's height. Each recovery button builds a web
 * URL from the shared base URL, a path and the app channel id, opens it in LoginWebActivity for a
 * result, then closes this sheet. Cancel only closes it.
 */
package com.welnodor.logincenter.module.twlogin;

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

public class TWForgetFragment extends BaseFragment implements View.OnClickListener {

    private View line;
    private Button passwordBtn;
    private Button accountBtn;
    private Button cancelBtn;
    private boolean isDebug;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, so recreating the fragment records another page view.
        ZhugeSDKHelper.trackPageView("LoginCenter_找回密码入口页","LoginCenter","无");
    }

    public static TWForgetFragment newInstance() {
        return new TWForgetFragment();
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

        //有虚拟导航栏时显示等高占位
        if (MenuKeyUtils.checkDeviceHasNavigationBar(activity)) {
            ViewGroup.LayoutParams lp = line.getLayoutParams();
            lp.height = MenuKeyUtils.getNavigationBarHeight(activity);
            line.setLayoutParams(lp);
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Read at click time rather than in initViews, so the current channel id is used. It is
        // concatenated into the URL without encoding.
        String channelId = AppModule.getInstance().app_channel_id;
        if (view.getId() == R.id.btn_forget_password) {
            String openUrl = CommonStringUtil.BASE_URL + "alc/forget/passwordByCode?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", openUrl);
            intent.putExtra("neet_result_tag", true);
            // Started on the host activity, so the result with this request code goes to the host
            // activity, not to this fragment, which is dismissed immediately afterwards.
            getActivity().startActivityForResult(intent, TWLoginActivity.OPEN_WEBVIEW_TAG);
            popModalFragment();
        }else if (view.getId() == R.id.btn_forget_account) {
            // Same flow as the password branch, differing only in the web path opened.
            String openUrl = CommonStringUtil.BASE_URL + "alc/forget/adaNoByPhoneNum?redirectUrl=setAcountNum&channelId=" + channelId;
            Intent intent = new Intent(getContext(), LoginWebActivity.class);
            intent.putExtra("open_url", openUrl);
            intent.putExtra("neet_result_tag", true);
            getActivity().startActivityForResult(intent, TWLoginActivity.OPEN_WEBVIEW_TAG);
            popModalFragment();
        }else if (view.getId() == R.id.btn_cancel) {
            popModalFragment();
        }
    }
}
