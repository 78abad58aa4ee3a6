/*
 * Presents a modal set of login choices, turns a tap into a showFragment event posted on the
 * default EventBus, then closes itself. An optional argument is read into noPasswordLoginWay in
 * initViews, which also hides the fingerprint and gesture rows; nothing shown makes those rows
 * visible again. On devices with a navigation bar, a spacer view is sized to that bar's height so
 * the choices sit above it.
 */
package com.welnodor.logincenter.module.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintVerifyFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureLoginFragment;
import com.welnodor.logincenter.utils.MenuKeyUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginTypeSelectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays 0, the same value as FINGERPRIN, when the fragment was built without arguments or
     * without the key.
     */
    private int noPasswordLoginWay = 0;

    public final static int FINGERPRIN = 0;
    public final static int GESTURE = 1;

    private LinearLayout fingerLoginLl;//快速登录
    private LinearLayout gestureLoginLl;
    private Button loginByFingerBtn;
    private Button loginByPatternBtn;
    private Button loginByAdaBtn;
    private Button loginByPhoneBtn;
    private Button cancelBtn;

    private View line;

    public static LoginTypeSelectFragment newInstance() {
        return new LoginTypeSelectFragment();
    }

    /**
     * Stores the value under the key initViews reads back, so both places must use the same
     * string.
     */
    public static LoginTypeSelectFragment newInstance(int noPasswordLoginWay) {
        LoginTypeSelectFragment loginTypeSelectFragment = new LoginTypeSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("no_password_login_way", noPasswordLoginWay);
        loginTypeSelectFragment.setArguments(bundle);
        return loginTypeSelectFragment;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.lc_fragment_login_type_select;
    }

    @Override
    protected void initViews() {
        // The no-argument factory sets no Bundle, so this branch is skipped and the field keeps
        // its default.
        if (getArguments() != null) {
            noPasswordLoginWay = getArguments().getInt("no_password_login_way", 0);
        }
        line = mRootView.findViewById(R.id.line);
        loginByFingerBtn = mRootView.findViewById(R.id.btn_login_finger);
        loginByPatternBtn = mRootView.findViewById(R.id.btn_login_pattern);
        loginByAdaBtn = mRootView.findViewById(R.id.btn_login_ada);
        loginByPhoneBtn = mRootView.findViewById(R.id.btn_login_phone);
        cancelBtn = mRootView.findViewById(R.id.btn_cancel);

        fingerLoginLl = mRootView.findViewById(R.id.finger_login_ll);
        fingerLoginLl.setVisibility(View.GONE);

        gestureLoginLl = mRootView.findViewById(R.id.gesture_login_ll);
        gestureLoginLl.setVisibility(View.GONE);

        loginByFingerBtn.setOnClickListener(this);
        loginByPatternBtn.setOnClickListener(this);
        loginByAdaBtn.setOnClickListener(this);
        loginByPhoneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);


        // Sizes the spacer to the navigation bar; for example, a reported bar height of 126 px
        // gives the line a height of 126 px and makes it visible.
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
        // Cancel only dismisses this modal and posts no event.
        if (view.getId() == R.id.btn_cancel) {
            popModalFragment();
            return;
        }
        LoginEven loginEven = null;
        // The bundle is attached only for the two LoginByNormalFragment choices; the fingerprint
        // and gesture choices send null arguments.
        Bundle bundle = new Bundle();
        if (view.getId() == R.id.btn_login_finger) {
            loginEven = new LoginEven<>("showFragment", FingerprintVerifyFragment.class, null);
        } else if (view.getId() == R.id.btn_login_pattern) {//手势登录
            loginEven = new LoginEven<>("showFragment", GestureLoginFragment.class, null);
        } else if (view.getId() == R.id.btn_login_ada) {//密码登录
            // showPage is 0 for the password choice and 1 for the phone-code choice below, and
            // LoginByNormalFragment receives it as its arguments.
            bundle.putInt("showPage", 0);
            loginEven = new LoginEven<>("showFragment", LoginByNormalFragment.class, bundle);
        } else if (view.getId() == R.id.btn_login_phone) {//手机验证码登录
            bundle.putInt("showPage", 1);
            loginEven = new LoginEven<>("showFragment", LoginByNormalFragment.class, bundle);
        }
        // The switch request is posted first and the modal is dismissed afterwards, for every
        // non-cancel tap.
        EventBus.getDefault().post(loginEven);
        popModalFragment();
    }
}
