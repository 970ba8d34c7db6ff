/*
 * Part of the stand-in backend (see StandInServer.kt): the caller's own account. Account deletion
 * (request, cancel, status, and the staff side that prepares, begins and completes it), reference
 * alerts (preferences, rules, status, summary) and the server's WhatsApp link.
 */
package com.rentador.stub

import java.time.Instant
import java.util.Base64

private fun StandInServer.deletionJson(row: Row): Map<String, Any?> = userById(row.str("userId")).let { user ->
    row.pick("id", "status", "createdAt", "dueAt", "startedAt", "completedAt", "userId", "preparedAt", "preparationNote") + mapOf(
        "canCancel" to (row["status"] == "pending"), "name" to (row.str("name") ?: displayName(user)),
        "email" to (row.str("email") ?: user?.str("email").orEmpty()), "reason" to row.str("reason").orEmpty(), "lastError" to "",
    )
}

private fun StandInServer.deletionFor(userId: String) = table("deletions").filter { it["userId"] == userId }.maxByOrNull { it.str("createdAt").orEmpty() }

private fun alertJson(rule: Row) = rule.pick("direction", "reference", "modelLabel", "activatedAt", "createdAt", "updatedAt") +
    mapOf("id" to rule.str("id").orEmpty(), "active" to (rule["active"] == true), "version" to (rule.num("version")?.toLong() ?: 0L))

private fun alertRef(value: String?): String? = value?.uppercase()?.replace(Regex("\\s+"), "")?.takeIf { it.length in 3..64 && Regex("^[A-Z0-9][A-Z0-9./-]*$").matches(it) }

private fun StandInServer.alertPrefs(user: Row): Map<String, Any?> = user.obj("alertPreferences").let { prefs ->
    mapOf(
        "countryMode" to (prefs.str("countryMode") ?: "all"), "countries" to (prefs["countries"] ?: emptyList<String>()),
        "includeUnknown" to (prefs["includeUnknown"] != false), "version" to (prefs.num("version")?.toLong() ?: 0L), "enabled" to hasAccess(user),
    )
}

fun StandInServer.registerAccount() {
    // ---- account deletion ----
    route("GET", "api/account-deletion") { req -> okData(deletionFor(req.uid)?.let { deletionJson(it) }) }

    route("POST", "api/account-deletion") { req ->
        val password = req.str("currentPassword")
        when {
            req.bool("confirmed") != true -> fail(400, "DELETION_CONFIRM_REQUIRED", "Confirm that you want your account deleted")
            password.isNullOrEmpty() -> fail(400, "DELETION_PASSWORD_REQUIRED", "Enter your current password")
            password != req.user!!["password"] -> fail(400, "DELETION_CREDENTIALS_INVALID", "The password is not correct")
            deletionFor(req.uid)?.get("status") in setOf("pending", "processing") -> fail(409, "DELETION_STATE_CHANGED", "A deletion request is already open")
            else -> linkedMapOf<String, Any?>(
                "id" to nextId("del"), "userId" to req.uid, "status" to "pending", "reason" to req.text("reason").take(1000),
                "createdAt" to now(), "dueAt" to Instant.now().plusDays(14).toString(),
            ).let { table("deletions") += it; okData(deletionJson(it)) }
        }
    }

    route("POST", "api/account-deletion/cancel") { req ->
        val row = table("deletions").firstOrNull { it["userId"] == req.uid && it["id"] == (req.str("requestId") ?: deletionFor(req.uid)?.get("id")) }
        when {
            row == null -> notFound("Deletion request")
            row["status"] != "pending" -> fail(409, "DELETION_CANNOT_CANCEL", "This request can no longer be canceled")
            else -> { row.putAll(mapOf("status" to "canceled", "canceledAt" to now())); okData(deletionJson(row)) }
        }
    }

    route("GET", "api/admin/account-deletions", perm = "account_deletion:view") { req ->
        page(table("deletions").sortedByDescending { it.str("createdAt") }.map { deletionJson(it) }, req, 20)
    }

    fun deletion(action: String, perm: String, change: (Req, Row) -> Reply) =
        route("POST", "api/admin/account-deletions/{userId}/{requestId}/$action", perm = perm) { req ->
            table("deletions").firstOrNull { it["id"] == req.params["requestId"] && it["userId"] == req.params["userId"] }
                ?.let { change(req, it) } ?: notFound("Deletion request")
        }

    deletion("preparation", "account_deletion:prepare") { req, row ->
        when {
            req.text("preparationNote").length !in 3..1000 -> fail(400, "The note must be 3-1000 characters")
            row["status"] != "pending" -> fail(409, "DELETION_STATE_CHANGED", "This request is ${row["status"]}")
            else -> { row.putAll(mapOf("preparedAt" to now(), "preparationNote" to req.text("preparationNote"), "preparedBy" to req.uid)); okData(deletionJson(row)) }
        }
    }

    deletion("{action}", "admin") { req, row ->
        val target = userById(row.str("userId"))
        val renewing = target != null && subscriptionStatus(target) == "active" && target.obj("subscription")["autoRenew"] == true
        when (req.params["action"]) {
            "begin" -> when {
                row["userId"] == req.uid -> return@deletion fail(403, "DELETION_OTHER_ADMIN_REQUIRED", "Another admin must process your own deletion")
                row["status"] != "pending" -> return@deletion fail(409, "DELETION_STATE_CHANGED", "This request is ${row["status"]}")
                renewing -> return@deletion fail(409, "DELETION_BILLING_REVIEW", "Stop the dealer's renewing subscription first")
                else -> row.putAll(mapOf("status" to "processing", "startedAt" to now(), "startedBy" to req.uid))
            }
            "complete" -> {
                if (row["status"] != "processing") return@deletion fail(409, "DELETION_STATE_CHANGED", "Begin the deletion first")
                if (target != null) {
                    revokeSessions(target["id"] as String)
                    users.remove(target)
                    listOf(offers, table("requests"), messages, endpoints).forEach { rows -> rows.removeAll { it["dealerId"] == target["id"] || it["userId"] == target["id"] } }
                }
                // Marked completed once the account is gone, so whoever sees "completed" sees the deletion done.
                row.putAll(mapOf("name" to displayName(target), "email" to target?.str("email"), "status" to "completed", "completedAt" to now()))
            }
            else -> return@deletion fail(400, "Unknown action")
        }
        okData(deletionJson(row))
    }

    // ---- reference alerts: for callers with product access ----
    fun alerts(method: String, path: String, handler: (Req, List<Row>) -> Reply) = route(method, "api/reference-alerts/$path") { req ->
        if (path != "preferences" && !hasAccess(req.user!!)) fail(403, "REFERENCE_ALERTS_DISABLED", "Reference alerts need an active subscription")
        else handler(req, table("alertRules").filter { it["userId"] == req.uid })
    }

    alerts("GET", "preferences") { req, _ -> okData(alertPrefs(req.user!!)) }

    alerts("PATCH", "preferences") { req, _ ->
        val user = req.user!!
        val current = alertPrefs(user)
        val mode = req.text("countryMode").ifEmpty { "all" }
        val countries = req.list("countries").map { it.trim().uppercase() }.filter { it.length == 2 }.distinct()
        when {
            !hasAccess(user) -> fail(403, "REFERENCE_ALERTS_DISABLED", "Reference alerts need an active subscription")
            req.dbl("expectedVersion")?.toLong() != current["version"] -> fail(409, "REFERENCE_ALERT_CONFLICT", "Preferences changed elsewhere", "data" to mapOf("current" to current))
            mode !in setOf("all", "only", "selected", "excluded") -> fail(400, "Unknown country mode")
            mode != "all" && countries.isEmpty() -> fail(400, "EMPTY_REFERENCE_ALERT_COUNTRY_SELECTION", "Choose at least one country")
            else -> {
                user["alertPreferences"] = linkedMapOf("countryMode" to mode, "countries" to countries, "includeUnknown" to (req.bool("includeUnknown") ?: true), "version" to (current["version"] as Long) + 1)
                okData(alertPrefs(user))
            }
        }
    }

    alerts("GET", "summary") { _, rules ->
        val active = rules.filter { it["active"] == true }
        okData(mapOf("total" to active.size, "offers" to active.count { it["direction"] == "offers" }, "requests" to active.count { it["direction"] == "requests" }))
    }

    alerts("POST", "status") { req, rules ->
        val direction = req.text("direction")
        if (direction !in setOf("offers", "requests")) return@alerts fail(400, "Direction must be offers or requests")
        okData(mapOf("direction" to direction, "rules" to req.list("references").mapNotNull(::alertRef).distinct().take(100).map { ref ->
            alertJson(rules.firstOrNull { it["direction"] == direction && it["reference"] == ref } ?: linkedMapOf("direction" to direction, "reference" to ref))
        }))
    }

    alerts("GET", "rules") { req, rules ->
        val found = rules.filter { it["active"] == true && (req.q("direction")?.let { d -> d == it["direction"] } ?: true) && matches(req.q("search"), it["reference"], it["modelLabel"]) }
            .sortedByDescending { it.str("updatedAt") }
        val start = req.q("cursor")?.toIntOrNull() ?: 0
        val end = start + req.limit(10)
        okData(mapOf("rules" to found.drop(start).take(end - start).map { alertJson(it) }, "nextCursor" to end.takeIf { it < found.size }?.toString()))
    }

    alerts("PUT", "rules") { req, rules ->
        val direction = req.text("direction")
        val reference = alertRef(req.str("reference")) ?: return@alerts fail(400, "Enter a valid reference")
        if (direction !in setOf("offers", "requests")) return@alerts fail(400, "Direction must be offers or requests")
        val active = req.bool("active") ?: false
        val rule = rules.firstOrNull { it["direction"] == direction && it["reference"] == reference }
        val version = rule?.num("version")?.toLong() ?: 0L
        when {
            req.dbl("expectedVersion")?.toLong() != version -> return@alerts fail(409, "REFERENCE_ALERT_CONFLICT", "This alert changed elsewhere",
                "data" to mapOf("current" to alertJson(rule ?: linkedMapOf("direction" to direction, "reference" to reference))))
            active && rule?.get("active") != true && rules.count { it["active"] == true } >= 50 -> return@alerts fail(409, "REFERENCE_ALERT_LIMIT_REACHED", "You follow too many references")
        }
        val known = offers.firstOrNull { refToken(it["reference"]) == refToken(reference) }
        val row = rule ?: linkedMapOf<String, Any?>(
            "id" to nextId("alert"), "userId" to req.uid, "direction" to direction, "reference" to reference, "createdAt" to now(),
            "modelLabel" to known?.let { listOfNotNull(it.str("brand"), it.str("collection")).joinToString(" ") },
        ).also { table("alertRules") += it }
        row.putAll(mapOf("active" to active, "version" to version + 1, "updatedAt" to now(), "sourceOfferId" to req.str("sourceOfferId")))
        if (active) row["activatedAt"] = now()
        okData(alertJson(row))
    }

    // ---- the server's WhatsApp link ----
    val wa = { obj("whatsapp") }
    val state = { wa().str("status") ?: "disconnected" }
    route("GET", "whatsapp/status", perm = "whatsapp:view_status") {
        val linked = state() == "connected"
        ok(mapOf(
            "status" to state(), "reason" to (wa().str("reason") ?: if (linked) "Session is linked" else "No linked session"),
            "apiStatus" to if (linked) "active" else "inactive", "connectionStatus" to when (state()) { "connected" -> "established"; "qr" -> "awaiting_scan"; else -> "closed" },
            "lastUpdate" to (wa().str("lastUpdate") ?: now()), "user" to wa()["user"].takeIf { linked }, "realStatus" to state(),
        ))
    }
    route("GET", "whatsapp/qr", perm = "whatsapp:connect") {
        ok(mapOf("qr" to wa()["qr"].takeIf { state() == "qr" }, "status" to state(), "message" to when (state()) {
            "qr" -> "Scan the code with WhatsApp on the phone to link"; "connected" -> "WhatsApp is linked"; else -> "Start linking first"
        }))
    }
    route("POST", "whatsapp/connect", perm = "whatsapp:connect") {
        if (state() != "connected") wa().putAll(mapOf(
            "status" to "qr", "lastUpdate" to now(), "reason" to "Waiting for the code to be scanned",
            "qr" to "2@" + Base64.getEncoder().encodeToString(sha256("${now()}${nextId("qr")}".toByteArray()).toByteArray()).take(64),
        ))
        ok(mapOf("success" to true, "message" to if (state() == "qr") "Scan the QR code to link WhatsApp" else "WhatsApp is already linked", "status" to state()))
    }
    route("POST", "whatsapp/disconnect", perm = "whatsapp:disconnect") {
        val was = state()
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
    setSubscription(userById(userId)!!, Instant.now().plusDays(days).toString(), null, "test", "test")
}
