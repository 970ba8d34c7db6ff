package com.rentador.android.ui.screens.offers

/**
 * Reordering the entries changes their ordinal values.
 */
internal enum class DealerCondition { ALL, NEW, USED }
