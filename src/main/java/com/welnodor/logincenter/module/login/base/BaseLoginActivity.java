/*
 * Base activity that hosts the login screens and turns sticky EventBus events into calls on
 * abstract hooks that subclasses implement. It registers with EventBus in onCreate and unregisters
 * in onDestroy, and sticky delivery means an event posted before registration still arrives. A
 * LoginEven names its action in getMethod: it either shows a fragment or forwards its data to a
 * hook. currentFragment tracks what is visible and decides whether the back key may close the
 * activity.
 */
package com.welnodor.logincenter.module.login.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.base.BaseActivity;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.LoginEven;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.WeChatClickEvent;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintVerifyFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureLoginFragment;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.net.HttpService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe:登录子类必须继承的高级基类
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * It starts as a bare Fragment, which gives the first hide call a non-null target. Because it
     * is none of the back-enabled types, back is swallowed until a real fragment is shown.
     */
    protected Fragment currentFragment = new Fragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before any view is
        // inflated.
        setTheme(R.style.login_theme);
        HttpService.GetCodeToken(null);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(WeChatClickEvent weChatClickEvent) {
        onWechatClick(weChatClickEvent);
    }

    /**
     * EventBus接受
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void loginEven(LoginEven loginEven) {
        // Unknown method names match no case and are ignored. Each data cast must match the
        // sender's type, e.g. setupAuthenticationComplete needs a Boolean, or a ClassCastException
        // is thrown.
        switch (loginEven.getMethod()) {
            case "showFragment":
                showFragment(loginEven.getFragmentClass(), loginEven.getBundle());
                break;
            case "lcLoginSuccess":
                lcLoginSuccess();
                break;
            case "normalLoginSuccess":
                normalLoginSuccess((String) loginEven.getData());
                break;
            case "setupAuthenticationComplete":
                setupAuthenticationComplete((Boolean) loginEven.getData());
                break;
            case "onAuthenticationSucceeded":
                onAuthenticationSucceeded((Boolean) loginEven.getData());
                break;
            case "setLoginFail":
                loginFail((String) loginEven.getData());
                break;
            case "setLoginUser":
                setLoginUser((LoginInfo.LoginUser) loginEven.getData());
                break;
        }
    }


    /**
     * 显示Fragment
     */
    protected void showFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        hideLoading();
        // getFragment builds a new instance on every call, so showing the same class twice adds a
        // second instance. A null means reflection failed, and the current fragment stays visible.
        Fragment fragment = getFragment(fragmentClass, bundle);
        if (fragment == null) {
            return;
        }
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The old fragment is hidden rather than removed, so it stays in the fragment manager.
            transaction.hide(currentFragment);
            this.currentFragment = fragment;
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment, fragment).show(fragment).commit();
            } else {
                transaction.show(fragment).commit();
            }
        }
    }

    /**
     * 根据class创建fragment
     */
    private Fragment getFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Fragment fragment = null;
        try {
            // The class needs a public no-argument constructor; any reflection failure is printed
            // and leaves the result null.
            fragment = (Fragment) getClassLoader().loadClass(fragmentClass.getName()).getConstructor().newInstance();
            if (bundle != null) {
                // The bundle gets the fragment's class loader so that parcelable arguments can be
                // unmarshalled later.
                bundle.setClassLoader(fragment.getClass().getClassLoader());
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity only on the normal, gesture or fingerprint login screens. On
        // any other fragment it is consumed by returning true and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof LoginByNormalFragment || currentFragment instanceof GestureLoginFragment || currentFragment instanceof FingerprintVerifyFragment) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面跳转动画
     */
    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the hold and fade_exit pair replaces the default close
        // animation.
        overridePendingTransition(R.anim.hold, R.anim.fade_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //登录页面被销毁时清除登录状态
        AppModule.getInstance().LOGIN_STATUS = 0;
        // Pairs with the register call in onCreate and stops event delivery to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * loginEven has no case that routes to this hook, unlike the other hooks.
     */
    public abstract void loginSuccess(String loginResult);

    public abstract void normalLoginSuccess(String loginResult);

    public abstract void lcLoginSuccess();

    public abstract void loginFail(String msg);

    public abstract void onWechatClick(WeChatClickEvent weChatClickEvent);

    public abstract void setupAuthenticationComplete(boolean isFingerprintAuth);

    public abstract void onAuthenticationSucceeded(boolean isFingerprintAuth);

    public abstract void setLoginUser(LoginInfo.LoginUser user);

}
