/*
 * Returns the status bar height in pixels from the framework dimension status_bar_height, or 0
 * when that resource is not found.
 */
package com.welnodor.logincenter.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 刘海屏顶部需要留出的高度
 */
public class NotchScreenUtil {
    public static int getHasNotchSize(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
