package com.alneren.petrol.dailyprice.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alneren.petrol.dailyprice.AppConstansts;

import java.util.Locale;

/**
 * Keeps the app language ("en" or "hi") in shared preferences and applies it to a context's
 * resources, so that the values-hi strings show when Hindi is chosen.
 */
public class LocaleHelper {
    public static final String SELECTED_LANGUAGE = "AppLanguage";

    /**
     * Gives the context configured for the saved language; the activities wrap their base context
     * with it in attachBaseContext.
     */
    public static Context onAttach(Context context) {
        // Also sets the JVM default locale, which changes default-locale formatting everywhere in
        // the process.
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        // A copy, so the given context's own resources keep their configuration. Only the returned
        // context uses the language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The saved language code, "en" until one is chosen.
     */
    public static String getLanguage(Context context) {
        return preferences(context).getString(SELECTED_LANGUAGE, "en");
    }

    /**
     * Saves the language code and applies it to the given context's resources.
     */
    public static void setLocale(Context context, String language) {
        // Saved first, so activities attached later pick the language up through onAttach.
        preferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // This configuration object is changed in place. Only this context's resources are
        // updated; other contexts still need onAttach.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE);
    }
}
