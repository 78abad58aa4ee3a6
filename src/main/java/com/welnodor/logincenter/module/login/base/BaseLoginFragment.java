/*
 * Lets login fragments broadcast events through the default EventBus: a success event carrying the
 * auto-login flag, and a page-switch request naming the Fragment class and its arguments.
 */
package com.welnodor.logincenter.module.login.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welnodor.logincenter.base.BaseFragment;
import com.welnodor.logincenter.model.LoginEven;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe:登录子类必须继承的高级Fragment基类
 */
public abstract class BaseLoginFragment extends BaseFragment {

    /**
     * EvenBus登录数据发送类
     */
    protected void loginSuccess(boolean isAutoLogin) {
        postEven(new LoginEven<>("lcLoginSuccess", isAutoLogin));
    }

    /**
     * 通知登录页面切换显示的Fragment
     */
    protected void switchPage(Class<? extends Fragment> slidingPage, Bundle bundle) {
        postEven(new LoginEven<>("showFragment", slidingPage, bundle));
    }

    protected void postEven(LoginEven loginEven) {
        // Delivery reaches only subscribers registered on the default EventBus instance.
        EventBus.getDefault().post(loginEven);
    }


}
