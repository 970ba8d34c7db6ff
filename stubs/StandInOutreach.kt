/*
 * Part of the stand-in backend (see StandInServer.kt): reaching dealers. Admin notification
 * campaigns (list, detail, create, patch, audience preview, send into the audience's inboxes,
 * cancel) and the referral programme (settings, referrers, payout statements with their status
 * and CSV export), computed from the server's users, push endpoints and transactions.
 */
package com.rentador.stub

import java.time.Instant
import java.time.LocalDate

private val audienceSegments = listOf("active_admins", "active_dealers_with_access")
private val deliveryModes = setOf("inbox_only", "inbox_and_push")

private fun StandInServer.audience(segments: List<String>): Map<String, List<Row>> = segments.associateWith { segment ->
    when (segment) {
        "active_admins" -> users.filter { it["role"] == "admin" && canSignIn(it) }
        "active_dealers_with_access" -> users.filter { isDealer(it) && hasAccess(it) }
        else -> emptyList()
    }
}

private fun StandInServer.preview(segments: List<String>, mode: String): Map<String, Any?> {
    val groups = audience(segments)
    val recipients = groups.values.flatten().distinctBy { it["id"] }
    val withPush = recipients.count { u -> endpoints.any { it["userId"] == u["id"] && it["revoked"] != true } }
    val pushCapable = if (mode == "inbox_and_push") withPush else 0
    return linkedMapOf(
        "computedAt" to now(), "totalRecipients" to recipients.size, "activePushEndpointRecipients" to withPush,
        "pushCapableRecipients" to pushCapable, "inboxOnlyRecipients" to recipients.size - pushCapable,
        "audienceBreakdown" to audienceSegments.associateWith { groups[it]?.size ?: 0 },
    )
}

private fun StandInServer.campaignInput(req: StandInServer.Request): String? {
    val segments = req.list("audienceSegments")
    val link = req.str("deepLink")?.trim()?.ifEmpty { null }
    return when {
        req.text("title").length !in 1..120 -> "The title must be 1-120 characters"
        req.text("body").length !in 1..2000 -> "The message must be 1-2000 characters"
        segments.isEmpty() || segments.any { it !in audienceSegments } -> "Choose at least one known audience segment"
        req.text("deliveryMode") !in deliveryModes -> "Delivery must be inbox_only or inbox_and_push"
        link != null && !(link.startsWith("app://") || link.startsWith("https://") || link.startsWith("/")) -> "The link must be an app, https or site path link"
        else -> null
    }
}

private fun StandInServer.campaignReply(row: Row, message: String? = null) = ok(mapOf("success" to true, "message" to message, "data" to LinkedHashMap(row)))

private fun StandInServer.campaign(id: String?) = table("campaigns").firstOrNull { it["id"] == id }

private fun dateOf(value: String?): LocalDate? = value?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

private fun StandInServer.statementJson(row: Row): Map<String, Any?> {
    val referrer = userById(row.str("referrerUserId"))
    val items = table("statementItems").filter { it["statementId"] == row["id"] }
    return LinkedHashMap(row) + linkedMapOf(
        "referrerCode" to referrer?.obj("referral")?.str("code").orEmpty(), "referrerDisplayName" to displayName(referrer),
        "paymentItemCount" to items.count { it["itemKind"] == "payment" }, "refundAdjustmentItemCount" to items.count { it["itemKind"] == "refund_adjustment" },
        "uniqueReferredDealers" to items.map { it["referredUserId"] }.distinct().size,
        "totalsByCurrency" to items.groupBy { it.str("currency").orEmpty() }.map { (currency, rows) ->
            mapOf("currency" to currency, "grossAmount" to rows.sumOf { it.num("grossAmount") ?: 0.0 }, "payoutAmount" to rows.sumOf { it.num("payoutAmount") ?: 0.0 }, "itemCount" to rows.size)
        },
    )
}

private fun StandInServer.itemJson(item: Row): Map<String, Any?> {
    val referrer = userById(item.str("referrerUserId"))
    val referred = userById(item.str("referredUserId"))
    return LinkedHashMap(item) + linkedMapOf(
        "referrerCode" to referrer?.obj("referral")?.str("code").orEmpty(), "referrerDisplayName" to displayName(referrer),
        "referredDisplayName" to displayName(referred), "referredDealerPhone" to referred?.str("phone").orEmpty(),
    )
}

private fun StandInServer.statementDetail(row: Row, req: StandInServer.Request, message: String? = null): StandInServer.Reply {
    val items = table("statementItems").filter { it["statementId"] == row["id"] }
    val offset = req.offset()
    val limit = req.limit(100)
    return ok(mapOf("success" to true, "message" to message, "data" to mapOf(
        "statement" to statementJson(row), "referrer" to userById(row.str("referrerUserId"))?.let { dealerItem(it) },
        "items" to items.drop(offset).take(limit).map { itemJson(it) }, "total" to items.size, "limit" to limit, "offset" to offset,
    )))
}

fun StandInServer.registerOutreach() {
    // ---- notification campaigns ----
    route("GET", "api/admin/notification-campaigns", perm = "notifications:broadcast") { req ->
        val found = table("campaigns").filter { c -> req.q("status")?.let { it == c["status"] } ?: true }.sortedByDescending { it.str("createdAt") }
        page(found.map { LinkedHashMap(it) }, req, 25, "data", "message" to null)
    }

    route("GET", "api/admin/notification-campaigns/{id}", perm = "notifications:broadcast") { req ->
        campaign(req.params["id"])?.let { campaignReply(it) } ?: notFound("Campaign")
    }

    route("POST", "api/admin/notification-campaigns/preview", perm = "notifications:broadcast") { req ->
        val segments = req.list("audienceSegments")
        if (segments.isEmpty() || segments.any { it !in audienceSegments }) return@route fail(400, "INVALID_AUDIENCE", "Choose at least one known audience segment")
        ok(mapOf("success" to true, "message" to null, "data" to preview(segments, req.text("deliveryMode").ifEmpty { "inbox_and_push" })))
    }

    route("POST", "api/admin/notification-campaigns", perm = "notifications:broadcast") { req ->
        campaignInput(req)?.let { return@route fail(400, "INVALID_CAMPAIGN", it) }
        val row = linkedMapOf<String, Any?>(
            "id" to nextId("cmp"), "campaignKey" to "campaign-${LocalDate.now()}-${table("campaigns").size + 1}", "status" to "draft",
            "title" to req.text("title"), "body" to req.text("body"), "deepLink" to req.str("deepLink")?.trim()?.ifEmpty { null },
            "audienceSegments" to req.list("audienceSegments").distinct(), "deliveryMode" to req.text("deliveryMode"), "preview" to null,
            "stats" to mapOf<String, Any?>(), "sendRequestedAt" to null, "sendStartedAt" to null, "sentAt" to null, "cancelledAt" to null, "failedAt" to null,
            "createdBy" to req.uid, "updatedBy" to req.uid, "sendRequestedBy" to null, "cancelledBy" to null, "lastError" to null,
            "createdAt" to now(), "updatedAt" to now(),
        )
        table("campaigns") += row
        campaignReply(row, "Campaign saved as draft")
    }

    route("PATCH", "api/admin/notification-campaigns/{id}", perm = "notifications:broadcast") { req ->
        val row = campaign(req.params["id"]) ?: return@route notFound("Campaign")
        if (row["status"] != "draft") return@route fail(409, "CAMPAIGN_NOT_EDITABLE", "Only draft campaigns can be edited")
        campaignInput(req)?.let { return@route fail(400, "INVALID_CAMPAIGN", it) }
        row.putAll(mapOf(
            "title" to req.text("title"), "body" to req.text("body"), "deepLink" to req.str("deepLink")?.trim()?.ifEmpty { null },
            "audienceSegments" to req.list("audienceSegments").distinct(), "deliveryMode" to req.text("deliveryMode"),
            "preview" to null, "updatedBy" to req.uid, "updatedAt" to now(),
        ))
        campaignReply(row, "Campaign updated")
    }

    route("POST", "api/admin/notification-campaigns/{id}/send", perm = "notifications:broadcast") { req ->
        val row = campaign(req.params["id"]) ?: return@route notFound("Campaign")
        if (row["status"] != "draft") return@route fail(409, "CAMPAIGN_NOT_SENDABLE", "This campaign is ${row["status"]}")
        @Suppress("UNCHECKED_CAST")
        val segments = row["audienceSegments"] as List<String>
        val mode = row.str("deliveryMode")!!
        val preview = preview(segments, mode)
        val recipients = audience(segments).values.flatten().distinctBy { it["id"] }
        if (recipients.isEmpty()) return@route fail(409, "CAMPAIGN_NO_RECIPIENTS", "Nobody is in this audience right now")
        row.putAll(mapOf("status" to "sending", "sendRequestedAt" to now(), "sendRequestedBy" to req.uid, "sendStartedAt" to now(), "preview" to preview))
        var queued = 0
        recipients.forEach { user ->
            val id = user["id"] as String
            notify(id, if (user["role"] == "admin") "announcement.admin_campaign" else "announcement.campaign", row.str("title")!!, row.str("body")!!, row.str("deepLink"), "campaign" to row["id"].toString())
            if (mode == "inbox_and_push") endpoints.filter { it["userId"] == id && it["revoked"] != true }.forEach {
                // Push delivery needs the messaging provider, which is out of reach here: it stays queued.
                table("outbox") += linkedMapOf("id" to nextId("push"), "campaignId" to row["id"], "endpointId" to it["id"], "status" to "queued", "createdAt" to now())
                queued++
            }
        }
        row["stats"] = linkedMapOf(
            "totalRecipients" to recipients.size, "activePushEndpointRecipients" to preview["activePushEndpointRecipients"],
            "pushCapableRecipients" to preview["pushCapableRecipients"], "inboxOnlyRecipients" to preview["inboxOnlyRecipients"],
            "outboxEnqueued" to queued, "delivered" to recipients.size, "skipped" to 0, "failed" to 0,
        )
        row.putAll(mapOf("status" to "sent", "sentAt" to now(), "updatedAt" to now(), "updatedBy" to req.uid))
        campaignReply(row, "Campaign sent to ${recipients.size} recipient(s)")
    }

    route("POST", "api/admin/notification-campaigns/{id}/cancel", perm = "notifications:broadcast") { req ->
        val row = campaign(req.params["id"]) ?: return@route notFound("Campaign")
        if (row["status"] !in setOf("draft", "send_requested")) return@route fail(409, "CAMPAIGN_NOT_CANCELLABLE", "This campaign is ${row["status"]}")
        row.putAll(mapOf("status" to "cancelled", "cancelledAt" to now(), "cancelledBy" to req.uid, "updatedAt" to now(), "updatedBy" to req.uid))
        campaignReply(row, "Campaign cancelled")
    }

    // ---- referral programme ----
    val settings = { obj("referralSettings") }
    val referrers = { users.filter { isDealer(it) && it.obj("referral").str("code") != null } }

    route("GET", "api/admin/referrals/settings", perm = "referrals:view") { okData(LinkedHashMap(settings()), "message" to null) }

    route("PATCH", "api/admin/referrals/settings", perm = "admin") { req ->
        val enabled = req.bool("enabled") ?: return@route fail(400, "INVALID_SETTINGS", "enabled is required")
        settings().putAll(mapOf("enabled" to enabled, "updatedAt" to now(), "updatedByUserId" to req.uid))
        okData(LinkedHashMap(settings()), "message" to if (enabled) "Referral programme enabled" else "Referral programme paused")
    }

    route("GET", "api/admin/referrals/referrers", perm = "referrals:view") { req ->
        val found = referrers().filter { matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it.obj("referral")["code"], it["email"], it["phone"]) }
            .sortedWith(compareByDescending<Row> { referredDealers(it).size }.thenBy { it.dealerName })
        page(found.map { dealerItem(it) }, req, 50, "data", "message" to null)
    }

    route("GET", "api/admin/referrals/referrers/{id}", perm = "referrals:view") { req ->
        val referrer = referrers().firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Referrer")
        val referred = referredDealers(referrer).filter { matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it["email"], it["phone"]) }
            .sortedByDescending { it.str("createdAt") }
        val offset = req.offset()
        val limit = req.limit(50)
        okData(mapOf("referrer" to dealerItem(referrer), "referredDealers" to referred.drop(offset).take(limit).map { dealerItem(it) },
            "total" to referred.size, "limit" to limit, "offset" to offset), "message" to null)
    }

    route("GET", "api/admin/referrals/statements", perm = "referrals:view") { req ->
        val found = table("statements").filter { s ->
            (req.q("referrerUserId")?.let { it == s["referrerUserId"] } ?: true) && (req.q("status")?.let { it == s["status"] } ?: true)
        }.sortedByDescending { it.str("createdAt") }
        page(found.map { statementJson(it) }, req, 25, "data", "message" to null)
    }

    route("POST", "api/admin/referrals/statements", perm = "admin") { req ->
        val referrer = referrers().firstOrNull { it["id"] == req.str("referrerUserId") } ?: return@route notFound("Referrer")
        val start = dateOf(req.str("periodStart")) ?: return@route fail(400, "INVALID_PERIOD", "periodStart must be a date")
        val end = dateOf(req.str("periodEnd")) ?: return@route fail(400, "INVALID_PERIOD", "periodEnd must be a date")
        if (end < start) return@route fail(400, "INVALID_PERIOD", "The period ends before it starts")
        val from = parseDay(start.toString())!!
        val to = parseDay(end.plusDays(1).toString())!!
        fun inPeriod(at: Instant?) = at != null && at >= from && at < to
        val open = table("statements").filter { it["status"] != "voided" }.map { it["id"] }.toSet()
        val claimed = table("statementItems").filter { it["statementId"] in open }
        val activePaid = ownStats(referrer)?.get("activePaidReferrals") as Int
        val percent = tierPercent(activePaid)
        val id = nextId("stmt")
        val items = referredDealers(referrer).flatMap { paidTransactions(it["id"]) }.mapNotNull { tx ->
            val payment = inPeriod(tx.time("paidAt")) && claimed.none { it["transactionId"] == tx["id"] }
            val source = claimed.firstOrNull { it["transactionId"] == tx["id"] && it["itemKind"] == "payment" }
            val refund = !payment && inPeriod(tx.time("refundedAt")) && source != null && claimed.none { it["transactionId"] == tx["id"] && it["itemKind"] == "refund_adjustment" }
            if (!payment && !refund) return@mapNotNull null
            val gross = (tx.num("amount") ?: 0.0) * if (refund) -1 else 1
            linkedMapOf<String, Any?>(
                "id" to nextId("item"), "statementId" to id, "referrerUserId" to referrer["id"], "referredUserId" to tx["userId"],
                "itemKind" to if (refund) "refund_adjustment" else "payment", "transactionId" to tx["id"], "sourceStatementId" to source?.get("statementId"),
                "provider" to tx["provider"], "planCode" to tx["planCode"], "planName" to tx["planName"], "grossAmount" to gross,
                "currency" to (tx.str("currency") ?: "USD"), "payoutPercent" to percent, "payoutAmount" to gross * percent / 100.0,
                "activePaidReferralsSnapshot" to activePaid, "transactionPaidAt" to tx["paidAt"], "transactionRefundedAt" to tx["refundedAt"],
                "createdAt" to now(), "updatedAt" to now(),
            )
        }
        if (items.isEmpty()) return@route fail(400, "REFERRAL_STATEMENT_EMPTY", "No unsettled referral payments fall in this period")
        table("statementItems") += items
        val row = linkedMapOf<String, Any?>(
            "id" to id, "referrerUserId" to referrer["id"], "status" to "draft", "periodStart" to start.toString(), "periodEnd" to end.toString(),
            "activePaidReferrals" to activePaid, "payoutPercent" to percent, "note" to req.str("note")?.trim()?.ifEmpty { null },
            "createdAt" to now(), "updatedAt" to now(), "createdByUserId" to req.uid, "updatedByUserId" to req.uid,
        )
        table("statements") += row
        statementDetail(row, req, "Statement created")
    }

    route("GET", "api/admin/referrals/statements/{id}", perm = "referrals:view") { req ->
        table("statements").firstOrNull { it["id"] == req.params["id"] }?.let { statementDetail(it, req) } ?: notFound("Statement")
    }

    route("POST", "api/admin/referrals/statements/{id}/status", perm = "admin") { req ->
        val row = table("statements").firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Statement")
        val (from, to, stamp) = when (req.text("action")) {
            "prepare" -> Triple(setOf("draft"), "prepared", "prepared")
            "mark_paid" -> Triple(setOf("prepared"), "paid", "paid")
            "void" -> Triple(setOf("draft", "prepared"), "voided", "voided")
            else -> return@route fail(400, "INVALID_ACTION", "Action must be prepare, mark_paid or void")
        }
        if (row["status"] !in from) return@route fail(409, "STATEMENT_STATE_CHANGED", "This statement is ${row["status"]}")
        row.putAll(mapOf("status" to to, "${stamp}At" to now(), "${stamp}ByUserId" to req.uid, "updatedAt" to now(), "updatedByUserId" to req.uid))
        req.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.let { row["note"] = it }
        statementDetail(row, req, "Statement $to")
    }

    route("GET", "api/admin/referrals/statements/{id}/export.csv", perm = "referrals:view") { req ->
        val row = table("statements").firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Statement")
        val columns = listOf("id", "itemKind", "transactionId", "referredUserId", "referredDisplayName", "referredDealerPhone", "provider", "planCode",
            "grossAmount", "currency", "payoutPercent", "payoutAmount", "transactionPaidAt", "transactionRefundedAt")
        fun cell(value: Any?) = value?.toString().orEmpty().let { if (it.any { c -> c == ',' || c == '"' || c == '\n' }) "\"" + it.replace("\"", "\"\"") + "\"" else it }
        val lines = listOf(columns.joinToString(",")) + table("statementItems").filter { it["statementId"] == row["id"] }
            .map { item -> itemJson(item).let { json -> columns.joinToString(",") { cell(json[it]) } } }
        StandInServer.Reply(200, lines.joinToString("\n", postfix = "\n"), "text/csv; charset=utf-8",
            mapOf("Content-Disposition" to "attachment; filename=\"referral-statement-${row["id"]}.csv\""))
    }
}
