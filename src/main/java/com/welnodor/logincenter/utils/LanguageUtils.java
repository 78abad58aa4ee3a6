/*
 * Maps a language type to a Locale, applies it to the application's resources, and stores the
 * chosen type with SPUtils. Type 2 gives English; any other value, including 1, gives Traditional
 * Chinese. setLocale changes the JVM default locale and the application's resource configuration.
 * putLanguageType only stores the type and changes nothing on screen.
 */
package com.welnodor.logincenter.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.blankj.utilcode.util.SPUtils;

import java.util.Locale;

/**
 * 切换语言：1 繁體中文，2 English
 */
public class LanguageUtils {
    private static final String LANGUAGE_TYPE = "language_type";

    private static Locale getLocale(int languageType) {
        return languageType == 2 ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;
    }

    public static boolean isSameLanguage(Context context, int languageType) {
        // Compares with the given context's current configuration locale, so true means setLocale
        // has nothing to change for that context.
        return context.getResources().getConfiguration().locale.equals(getLocale(languageType));
    }

    public static void setLocale(Context context, int languageType) {
        Locale locale = getLocale(languageType);
        Locale.setDefault(locale);
        // The application context's resources are updated, not those of the passed context if it
        // is a different one.
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void putLanguageType(int languageType) {
        SPUtils.getInstance().put(LANGUAGE_TYPE, languageType);
    }
}
