/*
 * Keeps pending MobileErrorRequest objects in first-in, first-out order as one JSON array under a
 * single SharedPreferences key. Every operation loads and rewrites the whole list. The methods
 * synchronize on the instance, so the read-modify-write steps of enqueue and removeFirst on one
 * store do not interleave. Callers peek at the head and remove it only once they are done with it.
 */
package com.rentador.android.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentador.android.data.model.MobileErrorRequest
import java.lang.reflect.Type

/**
 * Простой локальный буфер ошибок: хранит список MobileErrorRequest в SharedPreferences (JSON).
 */
class OfflineErrorStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("mobile_error_buffer", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type: Type = object : TypeToken<MutableList<MobileErrorRequest>>() {}.type
    /**
     * Adding a 31st report drops the oldest one at index 0.
     */
    private val maxBuffer = 30

    @Synchronized
    fun enqueue(request: MobileErrorRequest) {
        val list = load()
        list.add(request)
        // ограничиваем размер буфера
        while (list.size > maxBuffer) {
            list.removeAt(0)
        }
        save(list)
    }

    @Synchronized
    fun peek(): MobileErrorRequest? {
        val list = load()
        return list.firstOrNull()
    }

    @Synchronized
    fun removeFirst() {
        val list = load()
        if (list.isNotEmpty()) {
            list.removeAt(0)
            save(list)
        }
    }

    @Synchronized
    fun size(): Int = load().size

    @Synchronized
    private fun load(): MutableList<MobileErrorRequest> {
        val json = prefs.getString(KEY, null) ?: return mutableListOf()
        // A missing key or JSON that does not parse yields an empty list; the next save then
        // overwrites the stored value.
        return runCatching { gson.fromJson<MutableList<MobileErrorRequest>>(json, type) }.getOrNull() ?: mutableListOf()
    }

    @Synchronized
    private fun save(list: List<MobileErrorRequest>) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // load already sees this list.
        prefs.edit().putString(KEY, gson.toJson(list)).apply()
    }

    companion object {
        private const val KEY = "buffer"
    }
}
