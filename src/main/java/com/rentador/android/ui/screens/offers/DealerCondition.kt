package com.rentador.android.ui.screens.offers

/**
 * File-private; reordering the entries changes their ordinal values.
 */
private enum class DealerCondition { ALL, NEW, USED }
