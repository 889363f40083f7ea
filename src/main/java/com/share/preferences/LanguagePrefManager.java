package com.share.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app language ("ar" or "en"). It is kept apart from the session so it survives a logout.
 */
public class LanguagePrefManager {

    private static final String SHARED_PREF_NAME = "language_pref";

    private static final String APP_LANGUAGE = "app_language";

    private final SharedPreferences mSharedPreferences;

    public LanguagePrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the chosen language; before any choice, "ar" on an Arabic device and "en" otherwise
     */
    public String getAppLanguage() {
        String deviceLanguage = "ar".equals(Locale.getDefault().getLanguage()) ? "ar" : "en";
        return mSharedPreferences.getString(APP_LANGUAGE, deviceLanguage);
    }

    public void setAppLanguage(String appLanguage) {
        mSharedPreferences.edit().putString(APP_LANGUAGE, appLanguage).apply();
    }
}
