/*
 * Lists the two message kinds that choose DealerMessageContext's default wording.
 */
package com.rentador.android.ui.components

enum class DealerMessageType {
    SALE_OFFER,
    SEARCH_REQUEST,
}
