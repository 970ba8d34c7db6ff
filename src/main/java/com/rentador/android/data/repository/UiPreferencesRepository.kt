/*
 * Exposes the app language as a state flow. The value is read through AppLanguageManager and kept
 * current by a listener on the "ui_preferences" file. setAppLanguage changes it, storing and
 * applying it as well.
 */
package com.rentador.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.rentador.android.util.AppLanguageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class UiPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Although lazy, it is opened during construction, because the init block registers the
     * listener on it.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val _appLanguage = MutableStateFlow(readAppLanguage())
    val appLanguage: StateFlow<String> = _appLanguage.asStateFlow()

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            // Other keys in the file are ignored.
            KEY_APP_LANGUAGE -> _appLanguage.value = readAppLanguage()
        }
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun setAppLanguage(language: String) {
        val normalized = AppLanguageManager.normalize(language)
        AppLanguageManager.writeStoredLanguage(context, normalized)
        AppLanguageManager.applyLanguage(normalized)
        // Set directly, so collectors see the normalized value without relying on the listener.
        _appLanguage.value = normalized
    }

    private fun readAppLanguage(): String = AppLanguageManager.readStoredLanguage(context)

    companion object {
        private const val PREFS_NAME = "ui_preferences"
        private const val KEY_APP_LANGUAGE = "app_language"
    }
}
