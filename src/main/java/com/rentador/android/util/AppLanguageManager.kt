/*
 * Maps language codes onto six supported codes and keeps the chosen one in private shared
 * preferences. Every read, write and apply passes through normalize, so stored and applied values
 * are always supported codes. A choice takes effect either through AppCompatDelegate application
 * locales or through a context built with a changed configuration. readStoredLanguage falls back
 * to the device's first locale when nothing is stored.
 */
package com.rentador.android.util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

object AppLanguageManager {
    private const val PREFS_NAME = "ui_preferences"
    private const val KEY_APP_LANGUAGE = "app_language"

    const val DEFAULT_LANGUAGE = "en"
    const val LANGUAGE_HINDI = "hi"
    const val LANGUAGE_URDU = "ur"
    const val LANGUAGE_CHINESE_HK = "zh-hk"
    const val LANGUAGE_ARABIC = "ar"
    const val LANGUAGE_RUSSIAN = "ru"

    private val supportedLanguages = setOf(
        DEFAULT_LANGUAGE,
        LANGUAGE_RUSSIAN,
        LANGUAGE_CHINESE_HK,
        LANGUAGE_HINDI,
        LANGUAGE_URDU,
        LANGUAGE_ARABIC
    )

    /**
     * Trims, lowercases and turns underscores into hyphens, then tries exact codes before
     * prefixes; for example "zh_TW" becomes "zh-tw", misses the set and maps to "zh-hk", while
     * null, blank or unknown input such as "fr" yields "en".
     */
    fun normalize(language: String?): String {
        val normalized = language?.trim()?.lowercase(Locale.US)?.replace('_', '-').orEmpty()
        if (normalized in supportedLanguages) return normalized
        if (normalized == "zh" || normalized.startsWith("zh-")) return LANGUAGE_CHINESE_HK
        if (normalized == "hi" || normalized.startsWith("hi-")) return LANGUAGE_HINDI
        if (normalized.startsWith("ur-")) return LANGUAGE_URDU
        if (normalized.startsWith("ar-")) return LANGUAGE_ARABIC
        if (normalized.startsWith("ru-")) return LANGUAGE_RUSSIAN
        if (normalized.startsWith("en-")) return DEFAULT_LANGUAGE
        return DEFAULT_LANGUAGE
    }

    fun readStoredLanguage(context: Context): String {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_APP_LANGUAGE, null)
        // A blank stored value counts as absent, so the device language is used instead.
        return if (!stored.isNullOrBlank()) normalize(stored) else detectDeviceLanguage()
    }

    fun writeStoredLanguage(context: Context, language: String) {
        val normalized = normalize(language)
        // Stores the normalized code, so an unknown input is saved as "en".
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_APP_LANGUAGE, normalized)
            .apply()
    }

    fun applyLanguage(language: String) {
        val normalized = normalize(language)
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(normalized.toLanguageTag())
        )
    }

    fun applySavedLanguage(context: Context) {
        applyLanguage(readStoredLanguage(context))
    }

    fun wrapContextWithStoredLocale(base: Context): Context {
        val language = readStoredLanguage(base)
        return localizeContext(base, language)
    }

    fun localizeContext(base: Context, language: String): Context {
        val locale = normalize(language).toLocale()
        val configuration = Configuration(base.resources.configuration)
        // Changes the process-wide default Locale as well as the returned context.
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    /**
     * Expands two codes into region tags, "zh-hk" to "zh-HK" and "hi" to "hi-IN"; other codes pass
     * through unchanged.
     */
    private fun String.toLanguageTag(): String = when (this) {
        LANGUAGE_CHINESE_HK -> "zh-HK"
        LANGUAGE_HINDI -> "hi-IN"
        else -> this
    }

    private fun String.toLocale(): Locale = Locale.forLanguageTag(toLanguageTag())

    private fun detectDeviceLanguage(): String {
        val localeList = LocaleListCompat.getAdjustedDefault()
        // An empty adjusted locale list falls back to the JVM default locale.
        val primary = if (localeList.size() > 0) localeList[0] else null
        val systemLanguage = primary?.let { normalize(it.toLanguageTag()) }
            ?: normalize(Locale.getDefault().toLanguageTag())
        return systemLanguage
    }

}
