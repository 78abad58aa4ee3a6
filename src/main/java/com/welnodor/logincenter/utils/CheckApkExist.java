/*
 * Reports whether a package is installed by asking PackageManager for its info, treating
 * NameNotFoundException as not installed.
 */
package com.welnodor.logincenter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckApkExist {
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
