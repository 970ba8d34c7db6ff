/*
 * Part of the stand-in backend (see StandInServer.kt): the caller's own account. Account deletion
 * (request, cancel, status, and the staff side that prepares, begins and completes it), reference
 * alerts (preferences, rules, status, summary) and the server's WhatsApp link.
 */
package com.rentador.stub

import java.util.Base64

private const val DELETION_GRACE_DAYS = 14L
private const val ALERT_RULE_LIMIT = 50

private fun StandInServer.deletionJson(row: Row): Map<String, Any?> {
    val user = userById(row.str("userId"))
    return linkedMapOf(
        "id" to row["id"], "status" to row["status"], "createdAt" to row["createdAt"], "dueAt" to row["dueAt"],
        "startedAt" to row["startedAt"], "completedAt" to row["completedAt"], "canCancel" to (row["status"] == "pending"),
        "userId" to row["userId"], "name" to (row.str("name") ?: displayName(user)), "email" to (row.str("email") ?: user?.str("email").orEmpty()),
        "reason" to row.str("reason").orEmpty(), "lastError" to row.str("lastError").orEmpty(),
        "preparedAt" to row["preparedAt"], "preparationNote" to row["preparationNote"],
    )
}

private fun StandInServer.deletionFor(userId: String) = table("deletions").filter { it["userId"] == userId }.maxByOrNull { it.str("createdAt").orEmpty() }

private fun StandInServer.alertJson(rule: Row): Map<String, Any?> = linkedMapOf(
    "id" to rule.str("id").orEmpty(), "direction" to rule["direction"], "reference" to rule["reference"], "active" to (rule["active"] == true),
    "version" to (rule.num("version")?.toLong() ?: 0L), "modelLabel" to rule["modelLabel"], "activatedAt" to rule["activatedAt"],
    "createdAt" to rule["createdAt"], "updatedAt" to rule["updatedAt"],
)

private fun normalizeAlertRef(value: String?): String? = value?.trim()?.uppercase()?.replace(Regex("\\s+"), "")
    ?.takeIf { it.length in 3..64 && Regex("^[A-Z0-9][A-Z0-9./-]*$").matches(it) }

private fun StandInServer.alertPrefs(user: Row): Map<String, Any?> {
    val prefs = user.obj("alertPreferences")
    return linkedMapOf(
        "countryMode" to (prefs.str("countryMode") ?: "all"), "countries" to (prefs["countries"] ?: emptyList<String>()),
        "includeUnknown" to (prefs["includeUnknown"] != false), "version" to (prefs.num("version")?.toLong() ?: 0L), "enabled" to hasAccess(user),
    )
}

fun StandInServer.registerAccount() {
    // ---- account deletion ----
    route("GET", "api/account-deletion") { req -> okData(deletionFor(req.uid)?.let { deletionJson(it) }) }

    route("POST", "api/account-deletion") { req ->
        val user = req.user!!
        val open = deletionFor(req.uid)?.takeIf { it["status"] == "pending" || it["status"] == "processing" }
        when {
            req.bool("confirmed") != true -> fail(400, "DELETION_CONFIRM_REQUIRED", "Confirm that you want your account deleted")
            req.str("currentPassword").isNullOrEmpty() -> fail(400, "DELETION_PASSWORD_REQUIRED", "Enter your current password")
            req.str("currentPassword") != user["password"] -> fail(400, "DELETION_CREDENTIALS_INVALID", "The password is not correct")
            open != null -> fail(409, "DELETION_STATE_CHANGED", "A deletion request is already open")
            else -> {
                val row = linkedMapOf<String, Any?>(
                    "id" to nextId("del"), "userId" to req.uid, "status" to "pending", "reason" to req.text("reason").take(1000),
                    "createdAt" to now(), "dueAt" to java.time.Instant.now().plusDays(DELETION_GRACE_DAYS).toString(),
                )
                table("deletions") += row
                okData(deletionJson(row))
            }
        }
    }

    route("POST", "api/account-deletion/cancel") { req ->
        val row = table("deletions").firstOrNull { it["userId"] == req.uid && it["id"] == (req.str("requestId") ?: deletionFor(req.uid)?.get("id")) }
            ?: return@route notFound("Deletion request")
        if (row["status"] != "pending") return@route fail(409, "DELETION_CANNOT_CANCEL", "This request can no longer be canceled")
        row["status"] = "canceled"; row["canceledAt"] = now()
        okData(deletionJson(row))
    }

    route("GET", "api/admin/account-deletions", perm = "account_deletion:view") { req ->
        val all = table("deletions").sortedByDescending { it.str("createdAt") }
        page(all.map { deletionJson(it) }, req, 20)
    }

    route("POST", "api/admin/account-deletions/{userId}/{requestId}/preparation", perm = "account_deletion:prepare") { req ->
        val row = table("deletions").firstOrNull { it["id"] == req.params["requestId"] && it["userId"] == req.params["userId"] } ?: return@route notFound("Deletion request")
        val note = req.text("preparationNote")
        if (note.length !in 3..1000) return@route fail(400, "INVALID_NOTE", "The note must be 3-1000 characters")
        if (row["status"] != "pending") return@route fail(409, "DELETION_STATE_CHANGED", "This request is ${row["status"]}")
        row["preparedAt"] = now(); row["preparationNote"] = note; row["preparedBy"] = req.uid
        okData(deletionJson(row))
    }

    route("POST", "api/admin/account-deletions/{userId}/{requestId}/{action}", perm = "admin") { req ->
        val row = table("deletions").firstOrNull { it["id"] == req.params["requestId"] && it["userId"] == req.params["userId"] } ?: return@route notFound("Deletion request")
        val target = userById(row.str("userId"))
        when (req.params["action"]) {
            "begin" -> when {
                row["userId"] == req.uid -> return@route fail(403, "DELETION_OTHER_ADMIN_REQUIRED", "Another admin must process your own deletion")
                row["status"] != "pending" -> return@route fail(409, "DELETION_STATE_CHANGED", "This request is ${row["status"]}")
                target != null && subscriptionStatus(target) == "active" && target.obj("subscription")["autoRenew"] == true ->
                    return@route fail(409, "DELETION_BILLING_REVIEW", "Stop the dealer's renewing subscription first")
                else -> { row["status"] = "processing"; row["startedAt"] = now(); row["startedBy"] = req.uid }
            }
            "complete" -> {
                if (row["status"] != "processing") return@route fail(409, "DELETION_STATE_CHANGED", "Begin the deletion first")
                row["name"] = displayName(target); row["email"] = target?.str("email")
                if (target != null) {
                    revokeSessions(target["id"] as String)
                    users.remove(target)
                    listOf(offers, table("requests"), messages, endpoints).forEach { rows -> rows.removeAll { it["dealerId"] == target["id"] || it["userId"] == target["id"] } }
                }
                row["status"] = "completed"; row["completedAt"] = now()
            }
            else -> return@route fail(400, "INVALID_ACTION", "Unknown action")
        }
        okData(deletionJson(row))
    }

    // ---- reference alerts ----
    fun alertGuard(req: StandInServer.Request): StandInServer.Reply? =
        if (!hasAccess(req.user!!)) fail(403, "REFERENCE_ALERTS_DISABLED", "Reference alerts need an active subscription") else null
    val rules = { req: StandInServer.Request -> table("alertRules").filter { it["userId"] == req.uid } }

    route("GET", "api/reference-alerts/preferences") { req -> okData(alertPrefs(req.user!!)) }

    route("PATCH", "api/reference-alerts/preferences") { req ->
        alertGuard(req)?.let { return@route it }
        val user = req.user!!
        val current = alertPrefs(user)
        val mode = req.text("countryMode").ifEmpty { "all" }
        val countries = req.list("countries").map { it.trim().uppercase() }.filter { it.length == 2 }.distinct()
        when {
            (req.dbl("expectedVersion")?.toLong() ?: -1L) != current["version"] -> fail(409, "REFERENCE_ALERT_CONFLICT", "Preferences changed elsewhere", "data" to mapOf("current" to current))
            mode !in setOf("all", "selected", "excluded") -> fail(400, "INVALID_COUNTRY_MODE", "Unknown country mode")
            mode != "all" && countries.isEmpty() -> fail(400, "EMPTY_REFERENCE_ALERT_COUNTRY_SELECTION", "Choose at least one country")
            else -> {
                user["alertPreferences"] = linkedMapOf(
                    "countryMode" to mode, "countries" to countries, "includeUnknown" to (req.bool("includeUnknown") ?: true),
                    "version" to (current["version"] as Long) + 1,
                )
                okData(alertPrefs(user))
            }
        }
    }

    route("GET", "api/reference-alerts/summary") { req ->
        alertGuard(req)?.let { return@route it }
        val active = rules(req).filter { it["active"] == true }
        okData(mapOf("total" to active.size, "offers" to active.count { it["direction"] == "offers" }, "requests" to active.count { it["direction"] == "requests" }))
    }

    route("POST", "api/reference-alerts/status") { req ->
        alertGuard(req)?.let { return@route it }
        val direction = req.text("direction")
        if (direction !in setOf("offers", "requests")) return@route fail(400, "INVALID_DIRECTION", "Direction must be offers or requests")
        val mine = rules(req)
        okData(mapOf("direction" to direction, "rules" to req.list("references").mapNotNull(::normalizeAlertRef).distinct().take(100).map { ref ->
            mine.firstOrNull { it["direction"] == direction && it["reference"] == ref }?.let { alertJson(it) }
                ?: alertJson(linkedMapOf("direction" to direction, "reference" to ref))
        }))
    }

    route("GET", "api/reference-alerts/rules") { req ->
        alertGuard(req)?.let { return@route it }
        val found = rules(req).filter { it["active"] == true && (req.q("direction")?.let { d -> d == it["direction"] } ?: true) && matches(req.q("search"), it["reference"], it["modelLabel"]) }
            .sortedByDescending { it.str("updatedAt") }
        val start = req.q("cursor")?.toIntOrNull() ?: 0
        val limit = req.limit(10)
        okData(mapOf("rules" to found.drop(start).take(limit).map { alertJson(it) }, "nextCursor" to (start + limit).takeIf { it < found.size }?.toString()))
    }

    route("PUT", "api/reference-alerts/rules") { req ->
        alertGuard(req)?.let { return@route it }
        val direction = req.text("direction")
        val reference = normalizeAlertRef(req.str("reference")) ?: return@route fail(400, "INVALID_REFERENCE", "Enter a valid reference")
        if (direction !in setOf("offers", "requests")) return@route fail(400, "INVALID_DIRECTION", "Direction must be offers or requests")
        val active = req.bool("active") ?: false
        val rule = rules(req).firstOrNull { it["direction"] == direction && it["reference"] == reference }
        val version = rule?.num("version")?.toLong() ?: 0L
        if ((req.dbl("expectedVersion")?.toLong() ?: -1L) != version) {
            return@route fail(409, "REFERENCE_ALERT_CONFLICT", "This alert changed elsewhere", "data" to mapOf("current" to alertJson(rule ?: linkedMapOf("direction" to direction, "reference" to reference))))
        }
        if (active && rule?.get("active") != true && rules(req).count { it["active"] == true } >= ALERT_RULE_LIMIT) {
            return@route fail(409, "REFERENCE_ALERT_LIMIT_REACHED", "You can follow at most $ALERT_RULE_LIMIT references")
        }
        val known = offers.firstOrNull { refToken(it["reference"]) == refToken(reference) }
        val row = rule ?: linkedMapOf<String, Any?>(
            "id" to nextId("alert"), "userId" to req.uid, "direction" to direction, "reference" to reference, "createdAt" to now(),
            "modelLabel" to known?.let { listOfNotNull(it.str("brand"), it.str("collection")).joinToString(" ") },
        ).also { table("alertRules") += it }
        row["active"] = active; row["version"] = version + 1; row["updatedAt"] = now(); row["sourceOfferId"] = req.str("sourceOfferId")
        if (active) row["activatedAt"] = now()
        okData(alertJson(row))
    }

    // ---- the server's WhatsApp link ----
    val wa = { obj("whatsapp") }
    fun waStatus(): Map<String, Any?> {
        val state = wa().str("status") ?: "disconnected"
        val connected = state == "connected"
        return linkedMapOf(
            "status" to state, "reason" to (wa().str("reason") ?: if (connected) "Session is linked" else "No linked session"),
            "apiStatus" to if (connected) "active" else "inactive", "connectionStatus" to if (connected) "established" else if (state == "qr") "awaiting_scan" else "closed",
            "lastUpdate" to (wa().str("lastUpdate") ?: now()), "user" to wa()["user"].takeIf { connected }, "realStatus" to state,
        )
    }
    route("GET", "whatsapp/status", perm = "whatsapp:view_status") { ok(waStatus()) }
    route("GET", "whatsapp/qr", perm = "whatsapp:connect") {
        val state = wa().str("status") ?: "disconnected"
        ok(mapOf("qr" to wa()["qr"].takeIf { state == "qr" }, "status" to state, "message" to when (state) {
            "qr" -> "Scan the code with WhatsApp on the phone to link"; "connected" -> "WhatsApp is linked"; else -> "Start linking first"
        }))
    }
    route("POST", "whatsapp/connect", perm = "whatsapp:connect") {
        if (wa()["status"] == "connected") return@route ok(mapOf("success" to true, "message" to "WhatsApp is already linked", "status" to "connected"))
        val qr = "2@" + Base64.getEncoder().encodeToString(sha256("${now()}${nextId("qr")}".toByteArray()).toByteArray()).take(64)
        wa().putAll(mapOf("status" to "qr", "qr" to qr, "lastUpdate" to now(), "reason" to "Waiting for the code to be scanned"))
        ok(mapOf("success" to true, "message" to "Scan the QR code to link WhatsApp", "status" to "qr"))
    }
    route("POST", "whatsapp/disconnect", perm = "whatsapp:disconnect") {
        val was = wa().str("status") ?: "disconnected"
        wa().putAll(mapOf("status" to "disconnected", "qr" to null, "user" to null, "lastUpdate" to now(), "reason" to "Unlinked by an admin"))
        ok(mapOf("success" to true, "message" to if (was == "disconnected") "WhatsApp was not linked" else "WhatsApp unlinked", "status" to "disconnected"))
    }
}

/** Test hook: the QR code was scanned by a phone, as WhatsApp would report it. */
fun StandInServer.linkWhatsApp(phone: String = "971500000099") = synchronized(this) {
    obj("whatsapp").putAll(mapOf("status" to "connected", "qr" to null, "lastUpdate" to now(), "reason" to null, "user" to mapOf("id" to "$phone@s.whatsapp.net", "name" to "Rentador")))
}

/** Test hook: the admin's subscription job without the HTTP round trip. */
fun StandInServer.activateSubscription(userId: String, days: Long = 30) = synchronized(this) {
    setSubscription(userById(userId)!!, java.time.Instant.now().plusDays(days).toString(), null, "test", "test")
}
