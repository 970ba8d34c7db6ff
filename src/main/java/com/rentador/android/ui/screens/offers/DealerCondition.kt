package com.rentador.android.ui.screens.offers

/**
 * File-private; reordering the entries changes their ordinal values.
 */
internal enum class DealerCondition { ALL, NEW, USED }
