/*
 * Declares a file-private four-level status scale from Unknown to Critical.
 */
package com.rentador.android.ui.screens

private enum class SystemStatus { Unknown, Ok, Warning, Critical }
