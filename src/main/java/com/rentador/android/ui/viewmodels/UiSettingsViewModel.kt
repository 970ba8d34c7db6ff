/*
 * Exposes the stored app language as a StateFlow and forwards changes to UiPreferencesRepository,
 * keeping no state of its own.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.rentador.android.data.repository.UiPreferencesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class UiSettingsViewModel @Inject constructor(
    private val uiPreferencesRepository: UiPreferencesRepository
) : ViewModel() {

    val appLanguage: StateFlow<String> = uiPreferencesRepository.appLanguage

    /**
     * The new value reaches observers through the repository's appLanguage flow.
     */
    fun setAppLanguage(language: String) {
        uiPreferencesRepository.setAppLanguage(language)
    }
}
