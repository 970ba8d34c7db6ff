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
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private const val MB = 1024L * 1024L
private const val REASON = "A reason of at least 3 characters is required"

fun StandInServer.audit(dealerId: Any?, action: String, actor: String, reason: String?, notes: String? = null) {
    table("audit") += linkedMapOf(
        "id" to nextId("audit"), "dealerId" to dealerId, "action" to action, "reason" to reason.orEmpty(), "notes" to notes,
        "performedAt" to now(), "performedByUserId" to actor,
    )
}

/** A route on one dealer (`{id}`): 404 for an unknown dealer, 400 without a reason when [reason] is set. */
private fun StandInServer.dealerRoute(method: String, path: String, perm: String, reason: Boolean = false, handler: (Req, Row) -> Reply) =
    route(method, path, perm = perm) { req ->
        val dealer = userById(req.params["id"])?.takeIf { isDealer(it) }
        when {
            dealer == null -> notFound("Dealer")
            reason && req.text("reason").length < 3 -> fail(400, REASON)
            else -> handler(req, dealer)
        }
    }

/** The admin reply for a dealer change: the refused reason as 400, else the dealer as it is now. */
private fun StandInServer.dealerReply(dealer: Row, refused: String?, message: String) =
    if (refused != null) fail(400, refused) else ok(mapOf("success" to true, "message" to message, "data" to dealerItem(dealer)))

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
    if (seats != null) sub.putAll(mapOf("allowedSeats" to seats, "allowedSeatsSource" to "admin"))
    sub.putAll(mapOf("updatedAt" to now(), "notes" to notes))
    audit(dealer["id"], "subscription_updated", actor, notes, "expiresAt=${sub["expiresAt"]}")
    if (subscriptionStatus(dealer) == "active" && !wasActive) {
        val id = dealer["id"] as String
        event(id, "subscription_activated")
        notify(id, "dealer.subscription.activated", "Dealer access active", "Your dealer access is active until ${sub["expiresAt"]}.", "app://profile/billing")
        users.filter { it["role"] == "admin" && allowed(it, "billing:view") }.forEach {
            notify(it["id"] as String, "dealer.subscription.became_active", "Dealer subscription active", "${displayName(dealer)} now has dealer access.", "app://admin?tab=dealers", "dealer" to id)
                .obj("params")["dealerId"] = id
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
    if (status !in setOf("active", "suspended", "inactive")) return "Status must be active, suspended or inactive"
    if ((account.str("status") ?: "active") == status) return "The account is already $status"
    account.putAll(mapOf("status" to status, "notes" to (notes ?: reason), "updatedAt" to now(), "updatedBy" to actor))
    if (status != "active") revokeSessions(dealer["id"] as String)
    audit(dealer["id"], "account_$status", actor, reason, notes)
    return null
}

/** Applies the non-blank profile [changes] (keys of `DealerProfileUpdateRequest`); null when done, else why not. */
fun StandInServer.updateDealerProfile(dealer: Row, changes: Map<String, String?>, reason: String, actor: String): String? {
    val set = changes.filterValues { !it.isNullOrBlank() }.mapValues { it.value!!.trim() }
    val phone = set["phoneNumber"]
    when {
        set.isEmpty() -> return "Nothing to change"
        set["email"]?.let { isEmail(it) } == false -> return "Enter a valid email address"
        set["email"]?.let { email -> users.any { it !== dealer && email.equals(it.str("email"), true) } } == true -> return "This email is already registered"
        phone != null && digits(phone).length !in 8..15 -> return "Enter a valid phone number"
        phone != null && users.any { it !== dealer && digits(it["phone"]) == digits(phone) } -> return "This phone number is already registered"
        set.any { (key, value) -> key in setOf("companyName", "dealerName", "licenseNumber") && value.length < 2 } -> return "Names and licence numbers need at least 2 characters"
    }
    val targets = mapOf(
        "email" to (dealer to "email"), "phoneNumber" to (dealer to "phone"), "companyName" to (dealer.obj("dealerProfile") to "company_name"),
        "dealerName" to (dealer.obj("dealerProfile") to "dealer_name"), "dealerJid" to (dealer.obj("dealerProfile") to "dealer_jid"),
        "licenseNumber" to (dealer.obj("verification") to "licenseNumber"), "companyAddress" to (dealer.obj("verification") to "address"),
    )
    set.forEach { (key, value) -> targets[key]?.let { (row, field) -> row[field] = value } }
    val verification = dealer.obj("verification")
    if (set.keys.any { it in setOf("companyName", "licenseNumber", "companyAddress") }) {
        verification["revision"] = "rev-" + ((verification.str("revision")?.substringAfter("rev-")?.toIntOrNull() ?: 1) + 1)
    }
    audit(dealer["id"], "profile_updated", actor, reason, set.keys.joinToString(","))
    return null
}

fun StandInServer.registerAdmin() {
    route("GET", "stats", perm = "stats:view") {
        val today = LocalDate.now(ZoneOffset.UTC)
        val requests = table("requests")
        fun List<Row>.today() = count { r -> r.time("createdAt")?.let { day(it) == today } == true }
        val outbox = table("outbox")
        val queued = outbox.count { it["status"] == "queued" }
        val todayAll = messages.today() + offers.today() + requests.today()
        ok(linkedMapOf(
            "totalSearchMessages" to requests.size, "totalSaleOffers" to offers.size, "totalOriginalMessages" to messages.size + offers.size + requests.size,
            "totalImages" to 0, "totalGroups" to table("groups").size, "todaySearchMessages" to requests.today(), "todaySaleOffers" to offers.today(),
            "todayOriginalMessages" to todayAll, "todayProcessed" to todayAll,
            "activeDealers24h" to users.count { u -> isDealer(u) && u.time("lastSeenAt")?.let { Duration.between(it, Instant.now()).toHours() < 24 } == true },
            "queue" to mapOf(
                "size" to queued, "pending" to queued, "processing" to 0, "processed" to outbox.size - queued,
                "completed" to outbox.count { it["status"] == "sent" }, "failed" to outbox.count { it["status"] == "failed" }, "total" to outbox.size,
            ),
            "rateLimits" to mapOf("auth" to rateLimit("/api/auth/", 15, 50), "api" to rateLimit("/api/", 1, 600)),
            "processingRuntime" to mapOf("parserMode" to "rules", "parserProvider" to "stand-in", "queueBackend" to "memory"),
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
        page(table("logs").filter { level == "all" || it["level"] == level }.reversed(), req, 50, "logs", "level" to level)
    }

    route("GET", "api/mobile-errors", perm = "mobile_errors:view") { req ->
        val groups = mobileErrors.groupBy { listOf(it["type"], it["message"], it["appVersion"]) }.values.map { rows ->
            val last = rows.maxBy { it.str("occurredAt") ?: it.str("receivedAt").orEmpty() }
            last.pick("type", "message", "severity", "app_version=appVersion", "os_version=osVersion") + mapOf(
                "_id" to rows.first()["id"], "last_occurrence" to (last["occurredAt"] ?: last["receivedAt"]), "count" to rows.size,
                "breadcrumbs" to (last["breadcrumbs"] ?: emptyList<String>()),
            )
        }.sortedByDescending { it["last_occurrence"]?.toString() }
        page(groups, req, 50)
    }

    route("GET", "api/admin/whatsapp/channels/known", perm = "dealers:view") { req ->
        val bound = users.flatMap { it.rows("channels") }.associateBy { it["channelJid"] }
        val sources = offers + messages + table("requests")
        val seen = table("groups").map { g ->
            mapOf("channelJid" to g["jid"], "channelName" to g["name"], "fromBinding" to (g["jid"] in bound),
                "lastSeenAt" to sources.filter { it["groupJid"] == g["jid"] }.mapNotNull { it.str("createdAt") }.maxOrNull())
        }
        val all = (seen + bound.values.filter { b -> seen.none { it["channelJid"] == b["channelJid"] } }.map { it.pick("channelJid", "channelName", "lastSeenAt=lastIngestAt") + ("fromBinding" to true) })
            .filter { matches(req.q("search"), it["channelJid"], it["channelName"]) }
        ok(mapOf("success" to true, "data" to all.take(req.limit(200)), "total" to all.size))
    }

    // ---- staff users ----
    route("GET", "api/admin/users", perm = "users:view") { req ->
        val roles = when (req.q("scope")) { "dealers" -> setOf("dealer"); "all" -> setOf("admin", "moderator", "dealer"); else -> setOf("admin", "moderator") }
        ok(mapOf("success" to true, "users" to users.filter { it["role"] in roles && (req.q("includeInactive") != "false" || it["isActive"] != false) }.map { publicUser(it) }))
    }

    route("GET", "api/admin/users/stats", perm = "users:view") {
        ok(mapOf("success" to true, "stats" to mapOf(
            "totalUsers" to users.size, "activeUsers" to users.count { it["isActive"] != false }, "usersByRole" to users.groupingBy { it["role"].toString() }.eachCount(),
            "recentLogins" to users.filter { it["lastLogin"] != null }.sortedByDescending { it.str("lastLogin") }.take(10).map { it.pick("username", "lastLogin") },
        )))
    }

    fun userReply(error: String?, user: Row?, message: String) =
        Reply(if (error == null) 200 else 400, mapOf("success" to (error == null), "message" to (error ?: message), "user" to user?.let { publicUser(it) }))

    /** Why the staff user fields of [req] cannot be applied to [user] (null for a new one), or null. */
    fun refused(req: Req, user: Row?): String? {
        val (role, email, password) = listOf("role", "email", "password").map { req.str(it)?.trim() }
        return when {
            user == null && !Regex("^[A-Za-z0-9._-]{3,32}$").matches(req.text("username")) -> "Username must be 3-32 letters, digits, dot, dash or underscore"
            user == null && users.any { req.text("username").equals(it.str("username"), true) } -> "This username is taken"
            (user == null || email != null) && !isEmail(email.orEmpty()) -> "Enter a valid email address"
            users.any { it !== user && email.equals(it.str("email"), true) } -> "This email is already registered"
            (user == null || role != null) && role?.lowercase() !in setOf("admin", "moderator") -> "Staff users are admins or moderators"
            (user == null || password != null) && password.orEmpty().length < 8 -> "The password needs at least 8 characters"
            user?.get("id") == req.uid && (role != null && role != user["role"] || req.bool("isActive") == false) -> "You cannot change your own role or disable yourself"
            else -> null
        }
    }

    route("POST", "api/admin/users", perm = "users:create") { req ->
        val error = refused(req, null)
        val role = req.text("role").lowercase()
        val user = if (error != null) null else linkedMapOf<String, Any?>(
            "id" to objectId(), "username" to req.text("username"), "displayName" to req.text("username"), "email" to req.text("email"),
            "password" to req.str("password"), "role" to role, "permissions" to obj("rolePermissions")[role], "isActive" to (req.bool("isActive") ?: true),
            "forcePasswordChange" to true, "createdAt" to now(), "createdBy" to req.uid,
        ).also { users += it }
        userReply(error, user, "User created; they must change the temporary password at first sign-in")
    }

    route("PUT", "api/admin/users/{id}", perm = "users:edit") { req ->
        val user = userById(req.params["id"]) ?: return@route notFound("User")
        val error = refused(req, user)
        if (error == null) {
            req.str("email")?.let { user["email"] = it.trim() }
            req.str("role")?.lowercase()?.takeIf { it != user["role"] }?.let { user["role"] = it; user["permissions"] = obj("rolePermissions")[it] }
            req.bool("isActive")?.let { user["isActive"] = it; if (!it) revokeSessions(user["id"] as String) }
            req.str("password")?.let { user["password"] = it; user["forcePasswordChange"] = true; revokeSessions(user["id"] as String) }
        }
        userReply(error, user.takeIf { error == null }, "User updated")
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
        page(found.map { dealerItem(it) }, req, 50)
    }

    dealerRoute("GET", "api/admin/dealers/{id}", "dealers:view") { _, dealer -> dealerReply(dealer, null, "Dealer loaded") }

    dealerRoute("PATCH", "api/admin/dealers/{id}/verification", "dealers:review") { req, dealer ->
        val approve = req.text("action") == "approve"
        val expires = req.str("subscriptionExpiresAt")?.takeIf { approve && it.isNotBlank() }
        when {
            req.text("action") !in setOf("approve", "reject") -> fail(400, "Action must be approve or reject")
            expires != null && !allowed(req.user, "billing:edit") -> fail(403, "Setting a subscription needs billing rights")
            else -> dealerReply(
                dealer, reviewDealer(dealer, approve, req.str("notes") ?: req.str("reason").takeIf { !approve }, req.uid)
                    ?: expires?.let { setSubscription(dealer, it, null, req.str("notes"), req.uid) },
                if (approve) "Dealer approved" else "Dealer rejected",
            )
        }
    }

    dealerRoute("PATCH", "api/admin/dealers/{id}/subscription", "billing:edit") { req, dealer ->
        val refused = if (dealer.obj("verification")["status"] != "approved" && !req.str("expiresAt").isNullOrBlank()) "Approve the dealer before giving access"
        else setSubscription(dealer, req.str("expiresAt"), req.dbl("allowedSeats")?.toInt(), req.str("notes") ?: req.str("reason"), req.uid)
        dealerReply(dealer, refused, "Subscription updated")
    }

    dealerRoute("GET", "api/admin/dealers/{id}/license", "dealers:view") { req, dealer ->
        val file = dealer.obj("verification").obj("licenseFile")
        val bytes = licenseBytes(dealer)
        when {
            bytes == null -> notFound("Licence file")
            req.q("revision")?.let { it != dealer.obj("verification").str("revision") } == true -> fail(409, "The application changed; reload it")
            else -> Reply(200, bytes, file.str("mimeType") ?: "application/octet-stream",
                mapOf("Content-Disposition" to "attachment; filename=\"${file.str("fileName") ?: "license"}\""))
        }
    }

    dealerRoute("GET", "api/admin/dealers/{id}/license-preview", "dealers:view") { _, dealer ->
        val mime = dealer.obj("verification").obj("licenseFile").str("mimeType")
        val bytes = licenseBytes(dealer)
        if (bytes == null || mime?.startsWith("image/") != true) notFound("Licence preview") else Reply(200, bytes, mime)
    }

    dealerRoute("PATCH", "api/admin/dealers/{id}/account-status", "dealers:status:edit", reason = true) { req, dealer ->
        dealerReply(dealer, setAccountStatus(dealer, req.text("status"), req.str("notes"), req.text("reason"), req.uid), "Account ${req.text("status")}")
    }

    dealerRoute("PATCH", "api/admin/dealers/{id}/profile", "dealers:profile:edit", reason = true) { req, dealer ->
        val keys = listOf("email", "phoneNumber", "companyName", "licenseNumber", "companyAddress", "dealerName", "dealerJid")
        dealerReply(dealer, updateDealerProfile(dealer, keys.associateWith { req.str(it) }, req.text("reason"), req.uid), "Dealer profile updated")
    }

    dealerRoute("POST", "api/admin/dealers/{id}/password/reset", "dealers:status:edit", reason = true) { req, dealer ->
        val mode = req.str("mode") ?: "generated"
        val alphabet = "ABCDEFGHJKMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789#%"
        val password = when (mode) {
            "generated" -> (1..12).map { alphabet[SecureRandom().nextInt(alphabet.length)] }.joinToString("")
            "manual" -> req.text("temporaryPassword").takeIf { it.length >= 8 } ?: return@dealerRoute fail(400, "The temporary password needs at least 8 characters")
            else -> return@dealerRoute fail(400, "Mode must be generated or manual")
        }
        dealer["password"] = password; dealer["forcePasswordChange"] = true
        val ended = revokeSessions(dealer["id"] as String)
        audit(dealer["id"], "password_reset", req.uid, req.text("reason"), "mode=$mode")
        ok(mapOf("success" to true, "message" to "Password reset; $ended session(s) ended", "temporaryPassword" to password.takeIf { mode == "generated" }))
    }

    dealerRoute("POST", "api/admin/dealers/{id}/sessions/revoke", "dealers:status:edit", reason = true) { req, dealer ->
        val sessions = revokeSessions(dealer["id"] as String)
        audit(dealer["id"], "sessions_revoked", req.uid, req.text("reason"), "sessions=$sessions")
        ok(mapOf("success" to true, "message" to "$sessions session(s) revoked"))
    }

    dealerRoute("GET", "api/admin/dealers/{id}/audit-events", "dealers:view") { req, dealer ->
        page(table("audit").filter { it["dealerId"] == dealer["id"] }.reversed(), req, 50)
    }

    dealerRoute("GET", "api/admin/dealers/{id}/channels", "dealers:view") { _, dealer ->
        ok(mapOf("success" to true, "data" to dealer.rows("channels").map {
            it.pick("channelJid", "channelName", "lastIngestAt", "lastIngestStatus", "lastIngestReason") + ("isActive" to (it["isActive"] != false))
        }))
    }

    dealerRoute("POST", "api/admin/dealers/{id}/channels", "dealers:profile:edit") { req, dealer ->
        val jid = req.text("channelJid").lowercase()
        if (!Regex("^[0-9-]{5,40}@(g\\.us|newsletter)$").matches(jid)) return@dealerRoute fail(400, "Channel must be a WhatsApp group or channel id")
        if (users.any { it !== dealer && it.rows("channels").any { c -> c["channelJid"] == jid } }) return@dealerRoute fail(409, "This channel is bound to another dealer")
        val channels = dealer.rows("channels")
        val row = channels.firstOrNull { it["channelJid"] == jid } ?: linkedMapOf<String, Any?>("channelJid" to jid).also { channels += it }
        row["channelName"] = req.str("channelName")?.trim() ?: row["channelName"] ?: table("groups").firstOrNull { it["jid"] == jid }?.get("name")
        row["isActive"] = req.bool("isActive") ?: true
        audit(dealer["id"], "channel_bound", req.uid, req.text("reason"), jid)
        dealerReply(dealer, null, "Channel saved")
    }

    for (method in listOf("PATCH", "DELETE")) dealerRoute(method, "api/admin/dealers/{id}/channels/{jid}", "dealers:profile:edit") { req, dealer ->
        val row = dealer.rows("channels").firstOrNull { it["channelJid"] == req.params["jid"] } ?: return@dealerRoute notFound("Channel")
        if (method == "DELETE") dealer.rows("channels").remove(row)
        req.str("channelName")?.let { row["channelName"] = it.trim() }
        req.bool("isActive")?.let { row["isActive"] = it }
        audit(dealer["id"], if (method == "DELETE") "channel_removed" else "channel_updated", req.uid, req.text("reason"), req.params["jid"])
        dealerReply(dealer, null, if (method == "DELETE") "Channel removed" else "Channel updated")
    }

    // ---- leads, mismatches, dealer reports ----
    route("GET", "api/admin/dealer-access-leads", perm = "leads:view") { req ->
        val status = req.q("status") ?: "all"
        val found = table("leads").filter { l ->
            (status == "all" || l["status"] == status) && matches(req.q("search"), l["leadId"], l["companyName"], l["contactPhone"], l["countryCity"], l["message"])
        }.sortedByDescending { it.str("createdAt") }.map { l -> l + ("attributionSummary" to (l["attributionSummary"] ?: mapOf("leadId" to l["leadId"]))) }
        page(found, req, 50)
    }

    route("GET", "api/admin/sale-offer-mismatches", perm = "mismatches:view") { req ->
        val items = table("mismatches").groupBy { it["offerId"] }.mapNotNull { (offerId, marks) ->
            val offer = offers.firstOrNull { it["id"] == offerId } ?: return@mapNotNull null
            val json = feedJson(offer)
            offer.pick("reference", "dialColor", "condition", "currency", "brand", "collection", "offerCreatedAt=createdAt") +
                json.pick("originalMessageId=original_message_id", "dealerJid=dealer_jid", "dealerName=dealer_name", "dealerPhone=dealer_phone",
                    "groupName=group_name", "sourceExcerpt=source_excerpt", "originalText=original_text", "offerUpdatedAt=updated_at", "yearRaw=year", "month", "price") +
                mapOf(
                    "id" to "mismatch-$offerId", "saleOfferId" to offerId, "saleOfferIdStr" to offerId, "reportCount" to marks.size,
                    "firstReportedAt" to marks.minOf { it.str("reportedAt").orEmpty() }, "lastReportedAt" to marks.maxOf { it.str("reportedAt").orEmpty() },
                    "reporters" to marks.map { it.pick("userId", "source", "reportedAt") + ("username" to userById(it.str("userId"))?.get("username")) },
                )
        }.sortedByDescending { it["lastReportedAt"].toString() }
        page(items, req, 50)
    }

    route("GET", "api/admin/dealer-reports", perm = "dealer_reports:view") { req ->
        val reports = table("dealerReports")
        val found = reports.filter { req.q("dealerKey")?.let { key -> key == it["dealerId"] } ?: true }.sortedByDescending { it.str("createdAt") }.map { r ->
            val dealer = userById(r.str("dealerId"))
            val listing = listing(r["listingId"])
            mapOf(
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

    fun list(req: Req, found: List<Row>) =
        ok(mapOf("success" to true, "data" to found.drop(req.offset()).take(req.limit(25)).map { moderatorDealer(it, req.user) }, "total" to found.size))

    route("GET", "api/moderation/dealers", perm = "dealers:view") { req ->
        val status = req.q("status") ?: "all"
        val from = req.q("from")?.let { parseDay(it) }
        val to = req.q("to")?.let { parseDay(it)?.plusDays(1) }
        list(req, users.filter { u ->
            isDealer(u) && (status == "all" || u.obj("verification")["status"] == status) && reportingMatch(u, req.q("filter"), from, to) &&
                matches(req.q("search"), u["id"], u["email"], u["phone"], u.dealerName, u.obj("dealerProfile")["company_name"], u.obj("verification")["licenseNumber"])
        }.sortedByDescending { it.str("createdAt") })
    }

    fun moderated(req: Req, refused: String?, dealer: Row) =
        if (refused != null) fail(409, refused) else okData(moderatorDealer(dealer, req.user))

    dealerRoute("POST", "api/moderation/dealers/{id}/review", "dealers:review") { req, dealer ->
        val verification = dealer.obj("verification")
        when {
            req.text("action") !in setOf("approve", "reject") -> fail(400, "Action must be approve or reject")
            req.text("reason").length !in 3..500 -> fail(400, "A reason of 3-500 characters is required")
            verification["status"] != "pending" -> fail(409, "Only pending applications can be reviewed")
            req.text("applicationRevision") != verification.str("revision").orEmpty() -> fail(409, "The application changed; reload it")
            else -> moderated(req, reviewDealer(dealer, req.text("action") == "approve", req.text("reason"), req.uid), dealer)
        }
    }

    dealerRoute("PATCH", "api/moderation/dealers/{id}/profile", "dealers:profile:edit", reason = true) { req, dealer ->
        val keys = listOf("dealerName", "companyName", "companyAddress", "licenseNumber")
        moderated(req, updateDealerProfile(dealer, keys.associateWith { req.str(it) }, req.text("reason"), req.uid), dealer)
    }

    dealerRoute("PATCH", "api/moderation/dealers/{id}/account-status", "dealers:status:edit", reason = true) { req, dealer ->
        val refused = if (dealer.obj("verification")["status"] != "approved") "Only approved dealers can be suspended"
        else setAccountStatus(dealer, req.text("status"), req.str("notes"), req.text("reason"), req.uid)
        moderated(req, refused, dealer)
    }

    route("GET", "api/moderation/referrals", perm = "referrals:view") { req ->
        list(req, users.filter { isDealer(it) && it.obj("referral").str("code") != null && matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it.obj("referral")["code"], it["email"]) }
            .sortedByDescending { referredDealers(it).size })
    }

    dealerRoute("GET", "api/moderation/referrals/{id}", "referrals:view") { req, referrer ->
        val referred = referredDealers(referrer).sortedByDescending { it.str("createdAt") }
        okData(mapOf("referrer" to moderatorDealer(referrer, req.user), "referredDealers" to referred.drop(req.offset()).take(req.limit(25)).map { moderatorDealer(it, req.user) }, "total" to referred.size))
    }
}

fun parseDay(value: String): Instant? = runCatching { LocalDate.parse(value.take(10)).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
