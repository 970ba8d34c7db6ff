/*
 * Names two kinds of interruption, SERVER and CONNECTION, with no data attached.
 */
package com.rentador.android.data.network

enum class ServiceInterruption { SERVER, CONNECTION }
