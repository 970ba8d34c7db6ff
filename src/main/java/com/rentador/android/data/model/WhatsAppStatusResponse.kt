/*
 * Holds a WhatsApp connection status reply and judges from its several status fields whether the
 * link is live.
 */
package com.rentador.android.data.model

data class WhatsAppStatusResponse(
    val status: String,
    val reason: String,
    val apiStatus: String,
    val connectionStatus: String,
    val lastUpdate: String,
    val user: WhatsAppUser?,
    val realStatus: String?
) {
    /**
     * Any single matching field is enough, and case is ignored; a null realStatus falls through to
     * the other checks, so status "ONLINE" alone gives true.
     */
    fun isConnectionActive(): Boolean {
        // Verificar realStatus primero
        if (realStatus?.lowercase() == "connected") return true
        
        // Verificar status
        if (status.equals("online", ignoreCase = true) || status.equals("connected", ignoreCase = true)) return true
        
        // Verificar apiStatus
        if (apiStatus.equals("active", ignoreCase = true)) return true
        
        // Verificar connectionStatus
        if (connectionStatus.equals("established", ignoreCase = true)) return true
        
        return false
    }
}
