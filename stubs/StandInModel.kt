/*
 * Part of the stand-in backend (see StandInServer.kt): how its records look to the app. Users,
 * dealers, subscriptions and referrals are turned into the JSON shapes of the app's Gson models,
 * every value derived from the server's own state at the time of the call.
 */
package com.rentador.stub

import java.time.Duration
import java.time.Instant

/**
 * Builds the app-facing maps from user rows. subscriptionStatus turns an active, trial or past_due
 * subscription whose expiresAt has passed into expired, and hasAccess, publicUser, dealerItem,
 * subscriptionView and accountClasses all read that derived status. Referral figures come from
 * ownStats. It counts referred users and their paid or refunded transactions, then picks the first
 * settings tier whose bounds contain the active paid count. ownReferral snake-cases those keys and
 * buckets each transaction by its statement's status. reportingMatch filters dealers by
 * registration, first payment or event activity within a half-open time range, or by an
 * accountClasses label.
 */
private val paidProviders = setOf("stripe", "usdt_trc20", "google_play", "apple_app_store")

/** The subscription status as it stands now: an active one past its end reads "expired". */
fun StandInServer.subscriptionStatus(user: Row): String {
    val sub = user.obj("subscription")
    val status = sub.str("status") ?: "inactive"
    val end = sub.time("expiresAt")
    return if (status in setOf("active", "trial", "past_due") && end != null && end < Instant.now()) "expired" else status
}

/** Whether [user] may use the product: staff always, a dealer only when approved and subscribed. */
fun StandInServer.hasAccess(user: Row): Boolean = canSignIn(user) &&
    (isStaff(user) || (user.obj("verification")["status"] == "approved" && subscriptionStatus(user) in setOf("active", "trial")))

fun StandInServer.dealerJid(user: Row): String =
    user.obj("dealerProfile").str("dealer_jid") ?: digits(user["phone"]).takeIf { it.isNotEmpty() }?.let { "$it@s.whatsapp.net" }.orEmpty()

fun StandInServer.displayName(user: Row?): String =
    user?.obj("dealerProfile")?.str("company_name") ?: user?.str("displayName") ?: user?.str("username").orEmpty()

val Row.dealerName: String get() = obj("dealerProfile").str("dealer_name") ?: str("displayName") ?: str("username").orEmpty()

/** The user as the app's `User` model reads it. */
fun StandInServer.publicUser(user: Row): Map<String, Any?> {
    val verification = user.obj("verification")
    return linkedMapOf(
        "id" to user["id"], "username" to user["username"], "displayName" to user["displayName"], "email" to user["email"].toString(),
        "role" to user["role"], "permissions" to permissions(user), "isActive" to (user["isActive"] != false),
        "forcePasswordChange" to (user["forcePasswordChange"] == true), "createdAt" to user["createdAt"], "lastLogin" to user["lastLogin"],
        "canUseProduct" to hasAccess(user), "isRestricted" to (isDealer(user) && verification["status"] != "approved"),
        "dealerProfile" to if (!isDealer(user)) null else {
            val profile = user.obj("dealerProfile")
            linkedMapOf(
                "dealer_name" to user.dealerName, "company_name" to profile["company_name"], "dealer_jid" to dealerJid(user),
                "dealer_phone" to user["phone"], "whatsapp_link_status" to profile["whatsapp_link_status"],
                "referral" to ownReferral(user, snake = true), "verification_status" to verification["status"],
                "rejection_reason" to verification["notes"].takeIf { verification["status"] == "rejected" },
                "application_revision" to verification["revision"],
            )
        },
    )
}

/** A dealer as the admin lists show it (`DealerRegistrationItem`). */
fun StandInServer.dealerItem(user: Row): Map<String, Any?> {
    val profile = user.obj("dealerProfile")
    val verification = user.obj("verification")
    val account = user.obj("account")
    val sub = user.obj("subscription")
    val end = sub.time("expiresAt")
    val status = subscriptionStatus(user)
    return linkedMapOf(
        "id" to user["id"], "username" to user["username"], "email" to user["email"].toString(), "isActive" to (user["isActive"] != false),
        "createdAt" to user["createdAt"], "dealerName" to user.dealerName, "dealerJid" to dealerJid(user),
        "dealerPhone" to user.str("phone").orEmpty(), "whatsappLinkStatus" to profile["whatsapp_link_status"],
        "companyName" to profile.str("company_name").orEmpty(), "licenseNumber" to verification.str("licenseNumber").orEmpty(),
        "companyAddress" to verification.str("address").orEmpty(), "verificationStatus" to (verification.str("status") ?: "pending"),
        "verificationNotes" to verification["notes"], "submittedAt" to verification["submittedAt"], "verifiedAt" to verification["reviewedAt"],
        "verifiedByUserId" to verification["reviewedBy"], "accountStatus" to (account.str("status") ?: "active"),
        "accountStatusNotes" to account["notes"], "accountStatusUpdatedAt" to account["updatedAt"], "accountStatusUpdatedByUserId" to account["updatedBy"],
        "isOnline" to (user.time("lastSeenAt")?.let { Duration.between(it, Instant.now()).toMinutes() < 5 } == true),
        "lastSeenAt" to user["lastSeenAt"], "subscriptionExpiresAt" to sub["expiresAt"], "subscriptionStatus" to status,
        "subscriptionDaysLeft" to end?.takeIf { status == "active" }?.let { Duration.between(Instant.now(), it).toDays().toInt() },
        "allowedSeats" to (sub.int("allowedSeats") ?: 1), "allowedSeatsSource" to sub["allowedSeatsSource"],
        "whatsappChannels" to user.rows("channels"), "hasLicenseFile" to (licenseBytes(user) != null),
        "hasLicensePreview" to (verification.obj("licenseFile").str("mimeType")?.startsWith("image/") == true),
        "licenseScanStatus" to (verification.str("scanStatus") ?: if (licenseBytes(user) != null) "clean" else "pending"),
        "licenseScanResult" to verification["scanResult"],
        "referral" to mapOf("own" to ownReferral(user, snake = false), "referredBy" to referredBy(user)),
    )
}

/** A dealer as the moderator workspace shows it (`ModeratorDealer`), with what [viewer] may do. */
fun StandInServer.moderatorDealer(user: Row, viewer: Row?): Map<String, Any?> {
    val item = dealerItem(user)
    val account = item["accountStatus"]
    return item.pick(
        "id", "dealerName", "companyName", "companyAddress", "licenseNumber", "dealerPhone", "email", "verificationStatus", "verificationNotes",
        "accountStatus", "accountStatusNotes", "hasLicenseFile", "hasLicensePreview",
    ) + mapOf(
        "applicationRevision" to user.obj("verification").str("revision").orEmpty(), "accessAvailable" to hasAccess(user),
        "canReview" to (item["verificationStatus"] == "pending" && allowed(viewer, "dealers:review")),
        "canSuspend" to (account == "active" && allowed(viewer, "dealers:status:edit")),
        "canReinstate" to (account == "suspended" && allowed(viewer, "dealers:status:edit")),
        "referral" to mapOf("own" to ownStats(user)?.pick("code", "sharePath", "eligible", "referredRegistrations", "approvedReferredDealers"), "referredBy" to referredBy(user)),
    )
}

/** The bytes of the dealer's licence file, or null when none was sent. */
fun licenseBytes(user: Row): ByteArray? = user.obj("verification").obj("licenseFile").str("dataBase64")
    ?.let { runCatching { java.util.Base64.getDecoder().decode(it) }.getOrNull() }?.takeIf { it.isNotEmpty() }

/** The dealer's subscription as `BillingSubscription`. */
fun StandInServer.subscriptionView(user: Row): Map<String, Any?> {
    val sub = user.obj("subscription")
    val status = subscriptionStatus(user)
    val end = sub.time("expiresAt")
    val daysLeft = end?.let { Duration.between(Instant.now(), it).toDays().toInt() }
    val reminder = if (status == "active" && daysLeft != null && daysLeft <= 7 && sub["autoRenew"] != true) linkedMapOf(
        "rail" to (sub.str("provider") ?: "manual"), "stage" to if (daysLeft <= 1) "final" else "upcoming",
        "severity" to if (daysLeft <= 1) "critical" else "warning",
        "message" to "Your dealer access ends in $daysLeft day(s).", "cta" to "renew", "ctaLabel" to "Renew",
        "channels" to listOf("in_app"), "throttleMs" to 86_400_000L, "reminderKey" to "${user["id"]}:${sub["expiresAt"]}:$daysLeft",
        "daysLeft" to daysLeft, "expiresAt" to sub["expiresAt"],
    ) else null
    return sub.pick(
        "planCode", "provider", "providerCustomerId", "graceUntil", "currentPeriodStart", "currentPeriodEnd=expiresAt", "expiresAt",
        "allowedSeatsSource", "lastTransactionId", "updatedAt",
    ) + mapOf(
        "id" to "sub-${user["id"]}", "userId" to user["id"], "status" to status, "autoRenew" to (sub["autoRenew"] == true),
        "allowedSeats" to (sub.int("allowedSeats") ?: 1), "renewalReminder" to reminder, "createdAt" to (sub["createdAt"] ?: user["createdAt"]),
    )
}

// ---- referrals ----

fun StandInServer.referredDealers(referrer: Row): List<Row> =
    users.filter { it.obj("referral").obj("referredBy")["referrerUserId"] == referrer["id"] }

fun StandInServer.paidTransactions(userId: Any?): List<Row> =
    table("transactions").filter { it["userId"] == userId && it["status"] in setOf("paid", "refunded") && it["paidAt"] != null }

fun StandInServer.tierPercent(activePaid: Int): Int = obj("referralSettings").rows("tiers").firstOrNull { tier ->
    activePaid >= (tier.int("minActivePaidReferrals") ?: 0) && (tier.int("maxActivePaidReferrals")?.let { activePaid <= it } ?: true)
}?.int("payoutPercent") ?: 0

/** The referral numbers of a dealer with an own code, or null without one. */
fun StandInServer.ownStats(user: Row): Map<String, Any?>? {
    val code = user.obj("referral").str("code") ?: return null
    val referred = referredDealers(user)
    val activePaid = referred.count { subscriptionStatus(it) == "active" && it.obj("subscription")["provider"] in paidProviders }
    return linkedMapOf(
        "eligible" to (obj("referralSettings")["enabled"] != false && user.obj("verification")["status"] == "approved"),
        "code" to code, "sharePath" to "/register?ref=$code", "activatedAt" to (user.obj("referral")["activatedAt"] ?: user.obj("verification")["reviewedAt"]),
        "referredRegistrations" to referred.size, "approvedReferredDealers" to referred.count { it.obj("verification")["status"] == "approved" },
        "paidReferredDealers" to referred.count { paidTransactions(it["id"]).isNotEmpty() }, "activePaidReferrals" to activePaid,
        "grossAttributedRevenue" to referred.sumOf { u -> paidTransactions(u["id"]).sumOf { it.num("amount") ?: 0.0 } },
        "currentTierPercent" to tierPercent(activePaid),
    )
}

/** `DealerOwnReferralView`, or the snake_case `DealerProfileReferral` the profile reads. */
fun StandInServer.ownReferral(user: Row, snake: Boolean): Map<String, Any?>? {
    val stats = ownStats(user) ?: return null
    if (!snake) return stats
    val statementOf = table("statementItems").associate { it["transactionId"] to it["statementId"] }
    val statusOf = table("statements").associate { it["id"] to it["status"] }
    val items = referredDealers(user).flatMap { paidTransactions(it["id"]) }.groupBy { tx ->
        when (statusOf[statementOf[tx["id"]]]) { "paid" -> "settled_totals"; "draft", "prepared" -> "pending_totals"; else -> "eligible_unpaid_totals" }
    }
    val percent = stats["currentTierPercent"] as Int
    return stats.mapKeys { (key, _) -> key.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() } } +
        listOf("eligible_unpaid_totals", "pending_totals", "settled_totals").associateWith { key ->
            items[key].orEmpty().groupBy { it.str("currency") ?: "USD" }.map { (currency, txs) ->
                val gross = txs.sumOf { it.num("amount") ?: 0.0 }
                mapOf("currency" to currency, "gross_amount" to gross, "payout_amount" to Math.round(gross * percent) / 100.0, "item_count" to txs.size)
            }
        }
}

fun StandInServer.referredBy(user: Row): Map<String, Any?>? {
    val by = user.obj("referral").obj("referredBy")
    val referrer = userById(by.str("referrerUserId")) ?: return null
    return mapOf(
        "referrerUserId" to referrer["id"], "referrerCode" to referrer.obj("referral").str("code").orEmpty(),
        "referrerDisplayName" to displayName(referrer), "attributionMethod" to (by.str("attributionMethod") ?: "code"), "capturedAt" to by["capturedAt"],
    )
}

// ---- reporting classes shared by the moderator filters and the business report ----

/** The account classes a dealer falls in now (paid, trial, lapsed, unverified...). */
fun StandInServer.accountClasses(user: Row): Set<String> {
    val sub = user.obj("subscription")
    val status = subscriptionStatus(user)
    val provider = sub.str("provider")
    val end = sub.time("expiresAt")
    val daysLeft = end?.let { Duration.between(Instant.now(), it).toDays() }
    return buildSet {
        if (!canSignIn(user)) add("blocked")
        if (user.obj("verification")["status"] != "approved") add("unverified")
        when {
            status == "active" && provider == "manual" -> add("manual")
            status == "active" -> add("paid")
            status == "trial" -> add("trial")
            status == "past_due" -> add("past_due")
            status == "expired" -> add("lapsed")
            else -> add("inactive")
        }
        if (paidTransactions(user["id"]).isNotEmpty()) add("ever_paid")
        if (status == "active" && sub["autoRenew"] != true) add("non_renewing")
        if (status == "active" && daysLeft != null && daysLeft < 7) add("expiring_7d")
        if (status == "active" && daysLeft != null && daysLeft < 30) add("expiring_30d")
    }
}

fun StandInServer.firstPaidAt(user: Row): Instant? = paidTransactions(user["id"]).mapNotNull { it.time("paidAt") }.minOrNull()

/** Whether a dealer falls under a reporting [filter] over [from, to) (instants). */
fun StandInServer.reportingMatch(user: Row, filter: String?, from: Instant?, to: Instant?): Boolean {
    fun inRange(at: Instant?) = at != null && (from == null || at >= from) && (to == null || at < to)
    return when (filter) {
        null, "", "all" -> true
        "registered" -> inRange(user.time("createdAt"))
        "first_paid" -> inRange(firstPaidAt(user))
        "active_period" -> table("events").any { it["userId"] == user["id"] && inRange(it.time("at")) }
        else -> filter in accountClasses(user)
    }
}
