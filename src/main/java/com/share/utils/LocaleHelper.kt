package com.share.utils

import android.content.Context
import android.content.res.Configuration
import com.share.preferences.LanguagePrefManager
import java.util.Locale

object LocaleHelper {

    @JvmStatic
    fun getLanguage(context: Context): String = LanguagePrefManager(context).appLanguage

    /**
     * Stores language as the app language and applies it to context's resources. Screens created
     * afterwards apply it again in ParentActivity.attachBaseContext.
     * Returns: the same context
     */
    @JvmStatic
    fun setLocale(context: Context, language: String): Context {
        LanguagePrefManager(context).appLanguage = language
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}
