/*
 * Holds a bounded, oldest-first log of text entries. add and snapshot synchronize on the instance,
 * and snapshot returns a read-only copy that later adds do not change.
 */
package com.rentador.android.util

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections

class Breadcrumbs(private val maxSize: Int = 20) {
    private val deque = ArrayDeque<String>()

    @Synchronized
    fun add(entry: String) {
        if (entry.isBlank()) return
        // Drops the oldest entry once full; with the default of 20, the 21st add removes the
        // first.
        if (deque.size >= maxSize) {
            deque.removeFirst()
        }
        deque.addLast(entry.take(160))
    }

    @Synchronized
    fun snapshot(): List<String> = Collections.unmodifiableList(ArrayList(deque))
}
