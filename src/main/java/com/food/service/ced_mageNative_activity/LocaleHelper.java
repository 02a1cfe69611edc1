/*
 * Sets the JVM default locale and the application Resources' configuration to the given language
 * code, so later resource lookups through that context use it.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language code such as "en" to the app's resources.
 */
public class LocaleHelper {

    public void setLocale(String language, Context context) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Text already shown in existing views keeps its language; only later lookups use the new
        // configuration.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
