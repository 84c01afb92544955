package com.dalvelin.billbusiness.tools.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.orhanobut.hawk.Hawk;

import java.util.Locale;

/**
 * Keeps the app's language under the "language" key and applies it to the resources.
 */
public class LocaleUtils {

    /**
     * Saves the language and applies it to the given context's and the application's resources;
     * screens built afterwards use it, right-to-left for Arabic.
     */
    public static void setLocale(Context context, String language) {
        Hawk.put("language", language);
        Locale locale = new Locale(language);
        // The default locale is changed as well, so Locale-based formatting follows the chosen
        // language.
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // Both are updated because an activity's resources and the application's resources are
        // separate objects.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        // This is a copy, so the live configuration stays untouched until updateConfiguration
        // applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns the saved language, or the device's while none is saved.
     */
    public static String getLanguage(Context context) {
        // The device language is only the fallback and is not stored.
        return Hawk.get("language", Locale.getDefault().getLanguage());
    }
}
