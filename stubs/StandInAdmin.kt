/*
 * Part of the stand-in backend (see StandInServer.kt): the admin workspace and the moderator
 * endpoints. Statistics, system metrics and logs, mobile errors, staff users, dealers with their
 * review, subscription, profile, account status, password, sessions, audit trail, licence file and
 * WhatsApp channels, access leads, offer mismatches and dealer reports. Each call checks the
 * caller's role or permission.
 */
package com.rentador.stub

import java.io.File
import java.lang.management.ManagementFactory
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private const val MB = 1024L * 1024L

fun StandInServer.audit(dealerId: Any?, action: String, actor: String, reason: String?, notes: String? = null) {
    table("audit") += linkedMapOf(
        "id" to nextId("audit"), "dealerId" to dealerId, "action" to action, "reason" to reason.orEmpty(), "notes" to notes,
        "performedAt" to now(), "performedByUserId" to actor,
    )
}

private fun StandInServer.dealer(id: String?): Row? = userById(id)?.takeIf { isDealer(it) }

private fun StandInServer.dealerReply(dealer: Row, message: String) = ok(mapOf("success" to true, "message" to message, "data" to dealerItem(dealer)))

/** Sets (or, with a blank [expiresAt], ends) a dealer's manual subscription; null when done, else why not. */
fun StandInServer.setSubscription(dealer: Row, expiresAt: String?, seats: Int?, notes: String?, actor: String): String? {
    val sub = dealer.obj("subscription")
    val wasActive = subscriptionStatus(dealer) == "active"
    if (seats != null && seats !in 1..100) return "Seats must be 1-100"
    if (expiresAt.isNullOrBlank()) {
        sub.putAll(mapOf("status" to "inactive", "expiresAt" to null, "autoRenew" to false))
    } else {
        val end = instant(expiresAt) ?: runCatching { LocalDate.parse(expiresAt.take(10)).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().minusSeconds(1) }.getOrNull()
            ?: return "Expiry must be a date"
        if (end <= Instant.now()) return "Expiry must be in the future"
        sub.putAll(mapOf(
            "status" to "active", "expiresAt" to end.toString(), "provider" to "manual", "planCode" to "manual", "autoRenew" to false,
            "currentPeriodStart" to if (wasActive) sub["currentPeriodStart"] else now(), "createdAt" to (sub["createdAt"] ?: now()),
        ))
    }
    if (seats != null) { sub["allowedSeats"] = seats; sub["allowedSeatsSource"] = "admin" }
    sub["updatedAt"] = now(); sub["notes"] = notes
    val nowActive = subscriptionStatus(dealer) == "active"
    audit(dealer["id"], "subscription_updated", actor, notes, "expiresAt=${sub["expiresAt"]}")
    if (nowActive && !wasActive) {
        event(dealer["id"] as String, "subscription_activated")
        notify(dealer["id"] as String, "dealer.subscription.activated", "Dealer access active", "Your dealer access is active until ${sub["expiresAt"]}.", "app://profile/billing")
        users.filter { it["role"] == "admin" && allowed(it, "billing:view") }.forEach {
            notify(it["id"] as String, "dealer.subscription.became_active", "Dealer subscription active", "${displayName(dealer)} now has dealer access.", "app://admin?tab=dealers", "dealer" to dealer["id"].toString())
                .obj("params")["dealerId"] = dealer["id"]
        }
    }
    return null
}

/** Approves or rejects a dealer application; null when done, else why not. */
fun StandInServer.reviewDealer(dealer: Row, approve: Boolean, notes: String?, actor: String): String? {
    val verification = dealer.obj("verification")
    val target = if (approve) "approved" else "rejected"
    if (verification["status"] == target) return "The application is already $target"
    if (!approve && notes.isNullOrBlank()) return "A reason is required to reject"
    verification.putAll(mapOf("status" to target, "reviewedAt" to now(), "reviewedBy" to actor, "notes" to notes))
    if (approve) dealer.obj("referral")["activatedAt"] = now()
    notify(
        dealer["id"] as String, "dealer.verification.$target", if (approve) "Application approved" else "Application rejected",
        if (approve) "Your dealer account is approved." else "Your dealer application was rejected: $notes", "app://profile",
    )
    audit(dealer["id"], "verification_$target", actor, notes)
    return null
}

fun StandInServer.setAccountStatus(dealer: Row, status: String, notes: String?, reason: String, actor: String): String? {
    val account = dealer.obj("account")
    if (status !in setOf("active", "suspended")) return "Status must be active or suspended"
    if (reason.trim().length < 3) return "A reason of at least 3 characters is required"
    if ((account.str("status") ?: "active") == status) return "The account is already $status"
    account.putAll(mapOf("status" to status, "notes" to (notes ?: reason), "updatedAt" to now(), "updatedBy" to actor))
    if (status == "suspended") revokeSessions(dealer["id"] as String)
    audit(dealer["id"], "account_$status", actor, reason, notes)
    return null
}

/** Applies the non-null profile [changes] (keys of `DealerProfileUpdateRequest`); null when done, else why not. */
fun StandInServer.updateDealerProfile(dealer: Row, changes: Map<String, String?>, reason: String, actor: String): String? {
    if (reason.trim().length < 3) return "A reason of at least 3 characters is required"
    val set = changes.filterValues { !it.isNullOrBlank() }.mapValues { it.value!!.trim() }
    if (set.isEmpty()) return "Nothing to change"
    set["email"]?.let { email ->
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) return "Enter a valid email address"
        if (users.any { it !== dealer && email.equals(it.str("email"), true) }) return "This email is already registered"
    }
    set["phoneNumber"]?.let { phone ->
        if (digits(phone).length !in 8..15) return "Enter a valid phone number"
        if (users.any { it !== dealer && digits(it["phone"]) == digits(phone) }) return "This phone number is already registered"
    }
    if (set.any { (key, value) -> key in setOf("companyName", "dealerName", "licenseNumber") && value.length < 2 }) return "Names and licence numbers need at least 2 characters"
    val profile = dealer.obj("dealerProfile")
    val verification = dealer.obj("verification")
    set.forEach { (key, value) ->
        when (key) {
            "email" -> dealer["email"] = value
            "phoneNumber" -> dealer["phone"] = value
            "companyName" -> profile["company_name"] = value
            "dealerName" -> profile["dealer_name"] = value
            "dealerJid" -> profile["dealer_jid"] = value
            "licenseNumber" -> verification["licenseNumber"] = value
            "companyAddress" -> verification["address"] = value
        }
    }
    if (set.keys.any { it in setOf("companyName", "licenseNumber", "companyAddress") }) {
        verification["revision"] = "rev-" + ((verification.str("revision")?.substringAfter("rev-")?.toIntOrNull() ?: 1) + 1)
    }
    audit(dealer["id"], "profile_updated", actor, reason, set.keys.joinToString(","))
    return null
}

private fun StandInServer.channelJson(channel: Row) = linkedMapOf(
    "channelJid" to channel["channelJid"], "channelName" to channel["channelName"], "isActive" to (channel["isActive"] != false),
    "lastIngestAt" to channel["lastIngestAt"], "lastIngestStatus" to channel["lastIngestStatus"], "lastIngestReason" to channel["lastIngestReason"],
)

fun StandInServer.registerAdmin() {
    route("GET", "stats", perm = "stats:view") {
        val today = LocalDate.now(ZoneOffset.UTC)
        val requests = table("requests")
        fun List<Row>.today() = count { r -> r.time("createdAt")?.let { day(it) == today } == true }
        val outbox = table("outbox")
        ok(linkedMapOf(
            "totalSearchMessages" to requests.size, "totalSaleOffers" to offers.size, "totalOriginalMessages" to messages.size + offers.size + requests.size,
            "totalImages" to 0, "totalGroups" to table("groups").size, "todaySearchMessages" to requests.today(), "todaySaleOffers" to offers.today(),
            "todayOriginalMessages" to messages.today() + offers.today() + requests.today(),
            "activeDealers24h" to users.count { u -> isDealer(u) && u.time("lastSeenAt")?.let { Duration.between(it, Instant.now()).toHours() < 24 } == true },
            "todayProcessed" to messages.today() + offers.today() + requests.today(),
            "queue" to mapOf(
                "size" to outbox.count { it["status"] == "queued" }, "pending" to outbox.count { it["status"] == "queued" }, "processing" to 0,
                "processed" to outbox.count { it["status"] != "queued" }, "completed" to outbox.count { it["status"] == "sent" },
                "failed" to outbox.count { it["status"] == "failed" }, "total" to outbox.size,
            ),
            "rateLimits" to mapOf("auth" to rateLimit("/api/auth/", 15, 50), "api" to rateLimit("/api/", 1, 600)),
            "processingRuntime" to mapOf("parserMode" to "rules", "parserProvider" to "stand-in", "parserModel" to null, "queueBackend" to "memory"),
            "aiModelStats" to offers.groupBy { it.str("aiModel") ?: "rules" }.map { (model, rows) -> mapOf("_id" to model, "count" to rows.size, "avgProcessingTime" to rows.map { it.num("processingTime") ?: 0.0 }.average()) },
            "currencyStats" to offers.groupBy { it.str("currency") ?: "unknown" }.map { (c, rows) -> mapOf("_id" to c, "count" to rows.size, "avgPrice" to rows.map { it.num("price") ?: 0.0 }.average()) },
            "conditionStats" to offers.groupBy { it.str("condition") }.map { (c, rows) -> mapOf("_id" to c, "count" to rows.size) },
        ))
    }

    route("GET", "api/system-metrics", perm = "system:config") {
        val os = ManagementFactory.getOperatingSystemMXBean()
        val rt = Runtime.getRuntime()
        val total = rt.maxMemory() / MB
        val used = (rt.totalMemory() - rt.freeMemory()) / MB
        val disk = File(".").absoluteFile
        val up = Duration.between(startedAt, Instant.now())
        ok(mapOf("success" to true, "system" to linkedMapOf(
            "cpu" to (os.systemLoadAverage.coerceAtLeast(0.0) * 100 / os.availableProcessors).toInt().coerceIn(0, 100),
            "memory" to (used * 100 / total).toInt(), "disk" to if (disk.totalSpace > 0) ((disk.totalSpace - disk.usableSpace) * 100 / disk.totalSpace).toInt() else 0,
            "uptime" to "${up.toHours()}h ${up.toMinutesPart()}m", "uptimeHours" to up.toHours().toInt(), "uptimeMinutes" to up.toMinutesPart(),
            "platform" to System.getProperty("os.name").lowercase(), "arch" to System.getProperty("os.arch"), "nodeVersion" to "java ${Runtime.version()}",
            "totalMemory" to total.toInt(), "freeMemory" to (total - used).toInt(), "usedMemory" to used.toInt(),
        )))
    }

    route("GET", "api/logs", perm = "system:logs") { req ->
        val level = req.q("level") ?: "all"
        page(table("logs").filter { level == "all" || it["level"] == level }.reversed().map { LinkedHashMap(it) }, req, 50, "logs", "level" to level)
    }

    route("GET", "api/mobile-errors", perm = "mobile_errors:view") { req ->
        val groups = mobileErrors.groupBy { listOf(it["type"], it["message"], it["appVersion"]) }.values.map { rows ->
            val last = rows.maxBy { it.str("occurredAt") ?: it.str("receivedAt").orEmpty() }
            linkedMapOf(
                "_id" to rows.first()["id"], "type" to last["type"], "message" to last["message"], "severity" to last["severity"],
                "app_version" to last["appVersion"], "os_version" to last["osVersion"], "last_occurrence" to (last["occurredAt"] ?: last["receivedAt"]),
                "count" to rows.size, "breadcrumbs" to (last["breadcrumbs"] ?: emptyList<String>()),
            )
        }.sortedByDescending { it["last_occurrence"]?.toString() }
        page(groups, req, 50)
    }

    route("GET", "api/admin/whatsapp/channels/known", perm = "dealers:view") { req ->
        val bound = users.flatMap { it.rows("channels") }.associateBy { it["channelJid"] }
        val seen = table("groups").map { g ->
            val last = sequenceOf(offers, messages, table("requests")).flatten().filter { it["groupJid"] == g["jid"] }.mapNotNull { it.str("createdAt") }.maxOrNull()
            linkedMapOf("channelJid" to g["jid"], "channelName" to g["name"], "lastSeenAt" to last, "fromBinding" to (g["jid"] in bound))
        }
        val extra = bound.values.filter { b -> seen.none { it["channelJid"] == b["channelJid"] } }
            .map { linkedMapOf("channelJid" to it["channelJid"], "channelName" to it["channelName"], "lastSeenAt" to it["lastIngestAt"], "fromBinding" to true) }
        val all = (seen + extra).filter { matches(req.q("search"), it["channelJid"], it["channelName"]) }
        ok(mapOf("success" to true, "data" to all.take(req.limit(200)), "total" to all.size, "message" to null))
    }

    // ---- staff users ----
    route("GET", "api/admin/users", perm = "users:view") { req ->
        val roles = when (req.q("scope")) { "dealers" -> setOf("dealer"); "all" -> setOf("admin", "moderator", "dealer"); else -> setOf("admin", "moderator") }
        ok(mapOf("success" to true, "users" to users.filter { it["role"] in roles && (req.q("includeInactive") != "false" || it["isActive"] != false) }.map { publicUser(it) }))
    }

    route("GET", "api/admin/users/stats", perm = "users:view") {
        ok(mapOf("success" to true, "stats" to linkedMapOf(
            "totalUsers" to users.size, "activeUsers" to users.count { it["isActive"] != false },
            "usersByRole" to users.groupingBy { it["role"].toString() }.eachCount(),
            "recentLogins" to users.filter { it["lastLogin"] != null }.sortedByDescending { it.str("lastLogin") }.take(10)
                .map { mapOf("username" to it["username"], "lastLogin" to it["lastLogin"]) },
        )))
    }

    route("POST", "api/admin/users", perm = "users:create") { req ->
        val username = req.text("username")
        val email = req.text("email")
        val role = req.text("role").lowercase()
        val error = when {
            !Regex("^[A-Za-z0-9._-]{3,32}$").matches(username) -> "Username must be 3-32 letters, digits, dot, dash or underscore"
            users.any { username.equals(it.str("username"), true) } -> "This username is taken"
            !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email) -> "Enter a valid email address"
            users.any { email.equals(it.str("email"), true) } -> "This email is already registered"
            role !in setOf("admin", "moderator") -> "Staff users are admins or moderators"
            req.str("password").orEmpty().length < 8 -> "The temporary password needs at least 8 characters"
            else -> null
        }
        if (error != null) return@route StandInServer.Reply(400, mapOf("success" to false, "message" to error, "user" to null))
        val user = linkedMapOf<String, Any?>(
            "id" to objectId(), "username" to username, "displayName" to username, "email" to email, "password" to req.str("password"),
            "role" to role, "permissions" to obj("rolePermissions")[role], "isActive" to (req.bool("isActive") ?: true),
            "forcePasswordChange" to true, "createdAt" to now(), "createdBy" to req.uid,
        )
        users += user
        ok(mapOf("success" to true, "message" to "User created; they must change the temporary password at first sign-in", "user" to publicUser(user)))
    }

    route("PUT", "api/admin/users/{id}", perm = "users:edit") { req ->
        val user = userById(req.params["id"]) ?: return@route notFound("User")
        val self = user["id"] == req.uid
        val role = req.str("role")?.lowercase()
        val email = req.str("email")?.trim()
        val password = req.str("password")
        val error = when {
            role != null && role !in setOf("admin", "moderator") -> "Staff users are admins or moderators"
            self && (role != null && role != user["role"] || req.bool("isActive") == false) -> "You cannot change your own role or disable yourself"
            email != null && !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email) -> "Enter a valid email address"
            email != null && users.any { it !== user && email.equals(it.str("email"), true) } -> "This email is already registered"
            password != null && password.length < 8 -> "The password needs at least 8 characters"
            else -> null
        }
        if (error != null) return@route StandInServer.Reply(400, mapOf("success" to false, "message" to error, "user" to null))
        email?.let { user["email"] = it }
        role?.takeIf { it != user["role"] }?.let { user["role"] = it; user["permissions"] = obj("rolePermissions")[it] }
        req.bool("isActive")?.let { user["isActive"] = it; if (!it) revokeSessions(user["id"] as String) }
        password?.let { user["password"] = it; user["forcePasswordChange"] = true; revokeSessions(user["id"] as String) }
        ok(mapOf("success" to true, "message" to "User updated", "user" to publicUser(user)))
    }

    route("DELETE", "api/admin/users/{id}", perm = "users:delete") { req ->
        val user = userById(req.params["id"]) ?: return@route notFound("User")
        if (user["id"] == req.uid) return@route fail(400, "You cannot delete your own account here")
        if (user["role"] == "admin" && users.count { it["role"] == "admin" } == 1) return@route fail(400, "The last admin cannot be deleted")
        revokeSessions(user["id"] as String)
        users.remove(user)
        ok(mapOf("success" to true, "message" to "User ${user["username"]} deleted"))
    }

    // ---- dealers ----
    route("GET", "api/admin/dealers", perm = "dealers:view") { req ->
        val status = req.q("status") ?: "all"
        val found = users.filter { u ->
            val seen = u.time("lastSeenAt")?.let { Duration.between(it, Instant.now()) }
            isDealer(u) && (status == "all" || u.obj("verification")["status"] == status) &&
                matches(req.q("search"), u["id"], u["username"], u["email"], u["phone"], u.dealerName, u.obj("dealerProfile")["company_name"], u.obj("verification")["licenseNumber"]) &&
                when (req.q("lastSeen")) {
                    "online" -> seen != null && seen.toMinutes() < 5
                    "24h" -> seen != null && seen.toHours() < 24
                    "inactive_7d" -> seen == null || seen.toDays() >= 7
                    else -> true
                }
        }.sortedByDescending { it.obj("verification").str("submittedAt") ?: it.str("createdAt") }
        page(found.map { dealerItem(it) }, req, 50, "data", "message" to null)
    }

    route("GET", "api/admin/dealers/{id}", perm = "dealers:view") { req ->
        dealer(req.params["id"])?.let { dealerReply(it, "Dealer loaded") } ?: notFound("Dealer")
    }

    route("PATCH", "api/admin/dealers/{id}/verification", perm = "dealers:review") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val action = req.text("action")
        if (action !in setOf("approve", "reject")) return@route fail(400, "INVALID_ACTION", "Action must be approve or reject")
        if (action == "approve" && req.has("subscriptionExpiresAt") && !allowed(req.user, "billing:edit")) return@route fail(403, "FORBIDDEN", "Setting a subscription needs billing rights")
        reviewDealer(dealer, action == "approve", req.str("notes") ?: req.str("reason").takeIf { action == "reject" }, req.uid)?.let { return@route fail(409, "REVIEW_REFUSED", it) }
        if (action == "approve" && req.has("subscriptionExpiresAt")) setSubscription(dealer, req.str("subscriptionExpiresAt"), null, req.str("notes"), req.uid)?.let { return@route fail(400, "INVALID_SUBSCRIPTION", it) }
        dealerReply(dealer, if (action == "approve") "Dealer approved" else "Dealer rejected")
    }

    route("PATCH", "api/admin/dealers/{id}/subscription", perm = "billing:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        if (dealer.obj("verification")["status"] != "approved" && !req.str("expiresAt").isNullOrBlank()) return@route fail(409, "DEALER_NOT_VERIFIED", "Approve the dealer before giving access")
        setSubscription(dealer, req.str("expiresAt"), req.dbl("allowedSeats")?.toInt(), req.str("notes") ?: req.str("reason"), req.uid)?.let { return@route fail(400, "INVALID_SUBSCRIPTION", it) }
        dealerReply(dealer, "Subscription updated")
    }

    route("GET", "api/admin/dealers/{id}/license", perm = "dealers:view") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val file = dealer.obj("verification").obj("licenseFile")
        val bytes = licenseBytes(dealer) ?: return@route notFound("Licence file")
        if (req.q("revision")?.let { it != dealer.obj("verification").str("revision") } == true) return@route fail(409, "REVISION_CHANGED", "The application changed; reload it")
        StandInServer.Reply(200, bytes, file.str("mimeType") ?: "application/octet-stream", mapOf("Content-Disposition" to "attachment; filename=\"${file.str("fileName") ?: "license"}\""))
    }

    route("PATCH", "api/admin/dealers/{id}/account-status", perm = "dealers:status:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        setAccountStatus(dealer, req.text("status"), req.str("notes"), req.text("reason"), req.uid)?.let { return@route fail(400, "INVALID_STATUS", it) }
        dealerReply(dealer, "Account ${req.text("status")}")
    }

    route("PATCH", "api/admin/dealers/{id}/profile", perm = "dealers:profile:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val keys = listOf("email", "phoneNumber", "companyName", "licenseNumber", "companyAddress", "dealerName", "dealerJid")
        updateDealerProfile(dealer, keys.associateWith { req.str(it) }, req.text("reason"), req.uid)?.let { return@route fail(400, "INVALID_PROFILE", it) }
        dealerReply(dealer, "Dealer profile updated")
    }

    route("POST", "api/admin/dealers/{id}/password/reset", perm = "dealers:status:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val mode = req.str("mode") ?: "generated"
        if (req.text("reason").length < 3) return@route fail(400, "REASON_REQUIRED", "A reason of at least 3 characters is required")
        val password = when (mode) {
            "generated" -> (1..12).map { "ABCDEFGHJKMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789#%"[java.security.SecureRandom().nextInt(57)] }.joinToString("")
            "manual" -> req.text("temporaryPassword").takeIf { it.length >= 8 } ?: return@route fail(400, "WEAK_PASSWORD", "The temporary password needs at least 8 characters")
            else -> return@route fail(400, "INVALID_MODE", "Mode must be generated or manual")
        }
        dealer["password"] = password; dealer["forcePasswordChange"] = true
        val ended = revokeSessions(dealer["id"] as String)
        audit(dealer["id"], "password_reset", req.uid, req.text("reason"), "mode=$mode")
        ok(mapOf("success" to true, "message" to "Password reset; $ended session(s) ended", "temporaryPassword" to password.takeIf { mode == "generated" }))
    }

    route("POST", "api/admin/dealers/{id}/sessions/revoke", perm = "dealers:status:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        if (req.text("reason").length < 3) return@route fail(400, "REASON_REQUIRED", "A reason of at least 3 characters is required")
        val sessions = sessionCount(dealer["id"] as String)
        revokeSessions(dealer["id"] as String)
        audit(dealer["id"], "sessions_revoked", req.uid, req.text("reason"), "sessions=$sessions")
        ok(mapOf("success" to true, "message" to "$sessions session(s) revoked"))
    }

    route("GET", "api/admin/dealers/{id}/audit-events", perm = "dealers:view") { req ->
        dealer(req.params["id"]) ?: return@route notFound("Dealer")
        page(table("audit").filter { it["dealerId"] == req.params["id"] }.reversed().map { LinkedHashMap(it) }, req, 50)
    }

    route("GET", "api/admin/dealers/{id}/channels", perm = "dealers:view") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        ok(mapOf("success" to true, "data" to dealer.rows("channels").map { channelJson(it) }, "message" to null))
    }

    route("POST", "api/admin/dealers/{id}/channels", perm = "dealers:profile:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val jid = req.text("channelJid").lowercase()
        if (!Regex("^[0-9-]{5,40}@(g\\.us|newsletter)$").matches(jid)) return@route fail(400, "INVALID_CHANNEL", "Channel must be a WhatsApp group or channel id")
        if (req.text("reason").length < 3) return@route fail(400, "REASON_REQUIRED", "A reason of at least 3 characters is required")
        if (users.any { it !== dealer && it.rows("channels").any { c -> c["channelJid"] == jid } }) return@route fail(409, "CHANNEL_TAKEN", "This channel is bound to another dealer")
        val channels = dealer.rows("channels")
        val row = channels.firstOrNull { it["channelJid"] == jid } ?: linkedMapOf<String, Any?>("channelJid" to jid).also { channels += it }
        row["channelName"] = req.str("channelName")?.trim() ?: row["channelName"] ?: table("groups").firstOrNull { it["jid"] == jid }?.get("name")
        row["isActive"] = req.bool("isActive") ?: true
        audit(dealer["id"], "channel_bound", req.uid, req.text("reason"), jid)
        dealerReply(dealer, "Channel saved")
    }

    route("PATCH", "api/admin/dealers/{id}/channels/{jid}", perm = "dealers:profile:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        val row = dealer.rows("channels").firstOrNull { it["channelJid"] == req.params["jid"] } ?: return@route notFound("Channel")
        if (req.text("reason").length < 3) return@route fail(400, "REASON_REQUIRED", "A reason of at least 3 characters is required")
        req.str("channelName")?.let { row["channelName"] = it.trim() }
        req.bool("isActive")?.let { row["isActive"] = it }
        audit(dealer["id"], "channel_updated", req.uid, req.text("reason"), req.params["jid"])
        dealerReply(dealer, "Channel updated")
    }

    route("DELETE", "api/admin/dealers/{id}/channels/{jid}", perm = "dealers:profile:edit") { req ->
        val dealer = dealer(req.params["id"]) ?: return@route notFound("Dealer")
        if (req.text("reason").length < 3) return@route fail(400, "REASON_REQUIRED", "A reason of at least 3 characters is required")
        if (!dealer.rows("channels").removeIf { it["channelJid"] == req.params["jid"] }) return@route notFound("Channel")
        audit(dealer["id"], "channel_removed", req.uid, req.text("reason"), req.params["jid"])
        dealerReply(dealer, "Channel removed")
    }

    // ---- leads, mismatches, dealer reports ----
    route("GET", "api/admin/dealer-access-leads", perm = "leads:view") { req ->
        val status = req.q("status") ?: "all"
        val found = table("leads").filter { l ->
            (status == "all" || l["status"] == status) && matches(req.q("search"), l["leadId"], l["companyName"], l["contactPhone"], l["countryCity"], l["message"])
        }.sortedByDescending { it.str("createdAt") }.map { l ->
            LinkedHashMap(l).also { it["attributionSummary"] = l["attributionSummary"] ?: mapOf("leadId" to l["leadId"]) }
        }
        page(found, req, 50, "data", "message" to null)
    }

    route("GET", "api/admin/sale-offer-mismatches", perm = "mismatches:view") { req ->
        val items = table("mismatches").groupBy { it["offerId"] }.mapNotNull { (offerId, marks) ->
            val offer = offers.firstOrNull { it["id"] == offerId } ?: return@mapNotNull null
            val json = offerJson(offer)
            linkedMapOf(
                "id" to "mismatch-$offerId", "saleOfferId" to offerId, "saleOfferIdStr" to offerId, "originalMessageId" to json["original_message_id"],
                "reference" to offer["reference"], "dialColor" to offer["dialColor"], "condition" to offer["condition"], "yearRaw" to offer.int("year"),
                "month" to offer.int("month"), "price" to offer.num("price")?.toLong(), "currency" to offer["currency"], "brand" to offer["brand"],
                "collection" to offer["collection"], "dealerJid" to json["dealer_jid"], "dealerName" to json["dealer_name"], "dealerPhone" to json["dealer_phone"],
                "groupName" to json["group_name"], "sourceExcerpt" to json["source_excerpt"], "originalText" to json["original_text"],
                "offerCreatedAt" to offer["createdAt"], "offerUpdatedAt" to json["updated_at"], "reportCount" to marks.size,
                "firstReportedAt" to marks.minOf { it.str("reportedAt").orEmpty() }, "lastReportedAt" to marks.maxOf { it.str("reportedAt").orEmpty() },
                "reporters" to marks.map { mapOf("userId" to it["userId"], "username" to userById(it.str("userId"))?.get("username"), "source" to it["source"], "reportedAt" to it["reportedAt"]) },
            )
        }.sortedByDescending { it["lastReportedAt"].toString() }
        page(items, req, 50, "data", "message" to null)
    }

    route("GET", "api/admin/dealer-reports", perm = "dealer_reports:view") { req ->
        val reports = table("dealerReports")
        val found = reports.filter { req.q("dealerKey")?.let { key -> key == it["dealerId"] } ?: true }.sortedByDescending { it.str("createdAt") }.map { r ->
            val dealer = userById(r.str("dealerId"))
            val listing = listing(r["listingId"])
            linkedMapOf(
                "id" to r["id"], "dealerKey" to r.str("dealerId").orEmpty(), "dealerName" to (dealer?.let { displayName(it) } ?: "Former dealer"),
                "dealerPhone" to dealer?.str("phone").orEmpty(), "dealerJid" to (dealer?.let { dealerJid(it) } ?: ""),
                "reportCount" to reports.count { it["dealerId"] == r["dealerId"] }, "reason" to r.str("reason").orEmpty(), "comment" to r.str("comment").orEmpty(),
                "reference" to listing?.str("reference").orEmpty(), "excerpt" to listing?.str("text")?.take(160).orEmpty(),
                "reporterName" to userById(r.str("reporterId"))?.let { displayName(it) }.orEmpty(), "createdAt" to r.str("createdAt").orEmpty(),
            )
        }
        page(found, req, 25)
    }
}

/** Requests on [prefix] over the last [minutes], against a budget of [limit]. */
private fun StandInServer.rateLimit(prefix: String, minutes: Long, limit: Int): Map<String, Any?> {
    val since = Instant.now().minus(Duration.ofMinutes(minutes))
    val hits = table("logs").filter { it.str("message")?.substringAfter(' ')?.startsWith(prefix) == true && (it.time("timestamp")?.let { t -> t > since } == true) }
    return mapOf(
        "requestCount" to hits.size, "isBlocked" to (hits.size >= limit), "lastRequestTime" to hits.lastOrNull()?.get("timestamp"),
        "remaining" to (limit - hits.size).coerceAtLeast(0), "reset" to Instant.now().plus(Duration.ofMinutes(minutes)).toEpochMilli(),
    )
}

// ---- moderator workspace ----

fun StandInServer.registerModeration() {
    route("GET", "api/moderation/stats", perm = "moderation:stats:view") {
        ok(mapOf("success" to true, "stats" to mapOf(
            "total" to users.size, "active" to users.count { canSignIn(it) }, "inactive" to users.count { !canSignIn(it) },
            "byRole" to users.groupingBy { it["role"].toString() }.eachCount(),
        )))
    }

    route("GET", "api/moderation/dealers", perm = "dealers:view") { req ->
        val status = req.q("status") ?: "all"
        val from = req.q("from")?.let { parseDay(it) }
        val to = req.q("to")?.let { parseDay(it)?.plusDays(1) }
        val found = users.filter { u ->
            isDealer(u) && (status == "all" || u.obj("verification")["status"] == status) && reportingMatch(u, req.q("filter"), from, to) &&
                matches(req.q("search"), u["id"], u["email"], u["phone"], u.dealerName, u.obj("dealerProfile")["company_name"], u.obj("verification")["licenseNumber"])
        }.sortedByDescending { it.str("createdAt") }
        val offset = req.offset()
        ok(mapOf("success" to true, "data" to found.drop(offset).take(req.limit(25)).map { moderatorDealer(it, req.user) }, "total" to found.size))
    }

    route("POST", "api/moderation/dealers/{id}/review", perm = "dealers:review") { req ->
        val dealer = users.firstOrNull { isDealer(it) && it["id"] == req.params["id"] } ?: return@route notFound("Dealer")
        val verification = dealer.obj("verification")
        val action = req.text("action")
        when {
            action !in setOf("approve", "reject") -> return@route fail(400, "INVALID_ACTION", "Action must be approve or reject")
            req.text("reason").length !in 3..500 -> return@route fail(400, "REASON_REQUIRED", "A reason of 3-500 characters is required")
            verification["status"] != "pending" -> return@route fail(409, "REVIEW_REFUSED", "Only pending applications can be reviewed")
            req.text("applicationRevision") != verification.str("revision").orEmpty() -> return@route fail(409, "REVISION_CHANGED", "The application changed; reload it")
        }
        reviewDealer(dealer, action == "approve", req.text("reason"), req.uid)?.let { return@route fail(409, "REVIEW_REFUSED", it) }
        okData(moderatorDealer(dealer, req.user))
    }

    route("PATCH", "api/moderation/dealers/{id}/profile", perm = "dealers:profile:edit") { req ->
        val dealer = users.firstOrNull { isDealer(it) && it["id"] == req.params["id"] } ?: return@route notFound("Dealer")
        val keys = listOf("dealerName", "companyName", "companyAddress", "licenseNumber")
        updateDealerProfile(dealer, keys.associateWith { req.str(it) }, req.text("reason"), req.uid)?.let { return@route fail(400, "INVALID_PROFILE", it) }
        okData(moderatorDealer(dealer, req.user))
    }

    route("PATCH", "api/moderation/dealers/{id}/account-status", perm = "dealers:status:edit") { req ->
        val dealer = users.firstOrNull { isDealer(it) && it["id"] == req.params["id"] } ?: return@route notFound("Dealer")
        if (dealer.obj("verification")["status"] != "approved") return@route fail(409, "NOT_APPROVED", "Only approved dealers can be suspended")
        setAccountStatus(dealer, req.text("status"), req.str("notes"), req.text("reason"), req.uid)?.let { return@route fail(400, "INVALID_STATUS", it) }
        okData(moderatorDealer(dealer, req.user))
    }

    route("GET", "api/moderation/referrals", perm = "referrals:view") { req ->
        val found = users.filter { isDealer(it) && it.obj("referral").str("code") != null && matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it.obj("referral")["code"], it["email"]) }
            .sortedByDescending { referredDealers(it).size }
        ok(mapOf("success" to true, "data" to found.drop(req.offset()).take(req.limit(25)).map { moderatorDealer(it, req.user) }, "total" to found.size))
    }

    route("GET", "api/moderation/referrals/{id}", perm = "referrals:view") { req ->
        val referrer = users.firstOrNull { isDealer(it) && it["id"] == req.params["id"] } ?: return@route notFound("Dealer")
        val referred = referredDealers(referrer).sortedByDescending { it.str("createdAt") }
        okData(mapOf("referrer" to moderatorDealer(referrer, req.user), "referredDealers" to referred.drop(req.offset()).take(req.limit(25)).map { moderatorDealer(it, req.user) }, "total" to referred.size))
    }
}

fun parseDay(value: String): Instant? = runCatching { LocalDate.parse(value.take(10)).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
