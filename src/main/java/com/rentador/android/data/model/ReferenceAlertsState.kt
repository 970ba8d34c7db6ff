/*
 * Holds the UI state for reference alerts: loading and saving flags, the saved preferences and
 * summary, a paged list of rules with its cursor, and per-rule state kept in maps keyed by
 * direction and reference. Its two lookups read those maps.
 */
package com.rentador.android.data.model

data class ReferenceAlertsState(
    val enabled: Boolean = false,
    val loading: Boolean = false,
    val preferences: ReferenceAlertPreferences = ReferenceAlertPreferences(),
    val summary: ReferenceAlertSummary = ReferenceAlertSummary(),
    val ruleStates: Map<String, ReferenceAlertRule> = emptyMap(),
    val pending: Set<String> = emptySet(),
    val items: List<ReferenceAlertRule> = emptyList(),
    val query: String = "",
    val direction: String = "",
    val nextCursor: String? = null,
    val followingLoading: Boolean = false,
    val moreLoading: Boolean = false,
    val settingsSaving: Boolean = false,
    val error: String? = null,
    val lastDisabledRule: ReferenceAlertRule? = null,
) {
    /**
     * Builds the same key as busy with referenceAlertKey, so a rule and its pending flag always
     * match; returns null when no state is stored for that pair.
     */
    fun rule(direction: String, reference: String): ReferenceAlertRule? = ruleStates[referenceAlertKey(direction, reference)]

    fun busy(direction: String, reference: String): Boolean = referenceAlertKey(direction, reference) in pending
}
