/*
 * Looks up framework resources by name to tell whether the device shows a navigation bar and how
 * tall it is in pixels.
 */
package com.welnodor.logincenter.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 底部导航栏（虚拟按键）
 */
public class MenuKeyUtils {
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier gives 0 when the framework lacks the resource, so both methods fall back
        // to false or 0 rather than throwing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
