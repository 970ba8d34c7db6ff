package com.rentador.android.data.model

/**
 * The account linked to the WhatsApp session; the app reads none of its fields.
 */
class WhatsAppUser
