/*
 * Keeps two short lists of recent search queries, one for offers and one for requests, in private
 * shared preferences, each stored as a JSON array string. Saving puts the normalized query first,
 * drops case-insensitive duplicates and caps the list at five. Reading normalizes and filters the
 * stored entries again. bindAccount wipes both lists whenever the stored account id differs from
 * the given one.
 */
package com.rentador.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray

@Singleton
class RecentSearchRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getOffersRecentSearches(): List<String> = readList(KEY_OFFERS_RECENT)

    fun getRequestsRecentSearches(): List<String> = readList(KEY_REQUESTS_RECENT)

    fun saveOffersRecentSearch(query: String) = appendSearch(KEY_OFFERS_RECENT, query)
    fun saveRequestsRecentSearch(query: String) = appendSearch(KEY_REQUESTS_RECENT, query)

    fun clearOffersRecentSearches() {
        prefs.edit().remove(KEY_OFFERS_RECENT).apply()
    }

    fun clearRequestsRecentSearches() {
        prefs.edit().remove(KEY_REQUESTS_RECENT).apply()
    }

    fun clearAccountSearches() {
        prefs.edit()
            .remove(KEY_OFFERS_RECENT)
            .remove(KEY_REQUESTS_RECENT)
            .remove(KEY_ACCOUNT)
            .apply()
    }

    /**
     * Binding the same account again keeps its history. A first bind, with no id stored yet,
     * clears both lists and then records the id.
     */
    fun bindAccount(accountId: String) {
        if (prefs.getString(KEY_ACCOUNT, null) != accountId) {
            clearAccountSearches()
            prefs.edit().putString(KEY_ACCOUNT, accountId).apply()
        }
    }

    fun removeOffersRecentSearch(query: String) = removeSearch(KEY_OFFERS_RECENT, query)

    fun removeRequestsRecentSearch(query: String) = removeSearch(KEY_REQUESTS_RECENT, query)

    private fun appendSearch(key: String, query: String) {
        val normalized = normalizeQuery(query)
        // Queries shorter than two characters after normalizing are ignored, so "  a " becomes "a"
        // and is not saved.
        if (normalized.length < MIN_QUERY_LENGTH) return

        val updated = ArrayList<String>(RECENT_LIMIT)
        val normalizedKey = normalized.lowercase()
        updated += normalized
        // Example: saving "Flat" over [flat, loft, a1, b2, c3] gives [Flat, loft, a1, b2, c3],
        // since the old lowercase match is skipped and adding stops once five entries are held.
        readList(key).forEach { existing ->
            if (existing.lowercase() == normalizedKey || updated.size >= RECENT_LIMIT) return@forEach
            updated += existing
        }
        writeList(key, updated)
    }

    private fun readList(key: String): List<String> {
        // If the stored JSON is missing or cannot be parsed, an empty list is returned instead of
        // an error. Entries that normalize to fewer than two characters are dropped.
        val raw = prefs.getString(key, null) ?: return emptyList()
        return try {
            val json = JSONArray(raw)
            buildList {
                for (index in 0 until json.length()) {
                    val value = normalizeQuery(json.optString(index))
                    if (value.length >= MIN_QUERY_LENGTH) add(value)
                    if (size >= RECENT_LIMIT) break
                }
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun writeList(key: String, values: List<String>) {
        val json = JSONArray()
        values.take(RECENT_LIMIT).forEach { json.put(it) }
        prefs.edit().putString(key, json.toString()).apply()
    }

    private fun removeSearch(key: String, query: String) {
        val normalized = normalizeQuery(query)
        // Blank input is ignored, and matching ignores case, so removing "LOFT" also removes
        // "loft".
        if (normalized.isBlank()) return
        val normalizedKey = normalized.lowercase()
        writeList(
            key,
            readList(key).filterNot { it.lowercase() == normalizedKey }
        )
    }

    private fun normalizeQuery(value: String): String {
        // Collapses runs of whitespace into one space and keeps at most 80 characters, so " two
        // rooms " becomes "two rooms".
        return value.trim().replace(Regex("\\s+"), " ").take(80)
    }

    companion object {
        private const val PREFS_NAME = "recent_searches"
        private const val KEY_OFFERS_RECENT = "offers_recent"
        private const val KEY_ACCOUNT = "account_id"
        private const val KEY_REQUESTS_RECENT = "requests_recent"
        private const val RECENT_LIMIT = 5
        private const val MIN_QUERY_LENGTH = 2
    }
}
