/*
 * Shows short toasts on the application context from blankj Utils, resolving a string resource
 * first when given an id.
 */
package com.welnodor.logincenter.utils;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    public static void showToast(int resId) {
        showToast(Utils.getApp().getString(resId));
    }

    public static void showToast(String msg) {
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
