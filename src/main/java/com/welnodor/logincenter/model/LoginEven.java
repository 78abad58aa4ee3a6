/*
 * Event passed over EventBus between login screens. Each constructor fills its own fields: one
 * carries a method name and data, the other a method name with a fragment class and its arguments,
 * so the fields of the other form stay null.
 */
package com.welnodor.logincenter.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 登录页面之间的 EventBus 事件
 */
public class LoginEven<T> {
    private String method;
    private T data;
    private Class<? extends Fragment> fragmentClass;
    private Bundle bundle;

    public LoginEven(String method, T data) {
        this.method = method;
        this.data = data;
    }

    public LoginEven(String method, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        this.method = method;
        this.fragmentClass = fragmentClass;
        this.bundle = bundle;
    }

    public String getMethod() {
        return method;
    }

    public T getData() {
        return data;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
