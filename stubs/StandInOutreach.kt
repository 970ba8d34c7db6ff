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

private fun StandInServer.audience(segments: List<String>): Map<String, List<Row>> = segments.associateWith { segment ->
    users.filter { if (segment == "active_admins") it["role"] == "admin" && canSignIn(it) else isDealer(it) && hasAccess(it) }
}

private fun StandInServer.preview(segments: List<String>, mode: String): Map<String, Any?> {
    val groups = audience(segments)
    val recipients = groups.values.flatten().distinctBy { it["id"] }
    val withPush = recipients.count { u -> endpoints.any { it["userId"] == u["id"] && it["revoked"] != true } }
    val pushCapable = if (mode == "inbox_and_push") withPush else 0
    return mapOf(
        "computedAt" to now(), "totalRecipients" to recipients.size, "activePushEndpointRecipients" to withPush, "pushCapableRecipients" to pushCapable,
        "inboxOnlyRecipients" to recipients.size - pushCapable, "audienceBreakdown" to audienceSegments.associateWith { groups[it]?.size ?: 0 },
    )
}

/** The editable fields of a campaign from the request, or the reason they are refused. */
private fun campaignFields(req: Req): Any {
    val segments = req.list("audienceSegments").distinct()
    val link = req.str("deepLink")?.trim()?.ifEmpty { null }
    return when {
        req.text("title").length !in 1..120 -> "The title must be 1-120 characters"
        req.text("body").length !in 1..2000 -> "The message must be 1-2000 characters"
        segments.isEmpty() || !audienceSegments.containsAll(segments) -> "Choose at least one known audience segment"
        req.text("deliveryMode") !in setOf("inbox_only", "inbox_and_push") -> "Delivery must be inbox_only or inbox_and_push"
        link != null && listOf("app://", "https://", "/").none { link.startsWith(it) } -> "The link must be an app, https or site path link"
        else -> mapOf("title" to req.text("title"), "body" to req.text("body"), "deepLink" to link, "audienceSegments" to segments,
            "deliveryMode" to req.text("deliveryMode"), "preview" to null, "updatedBy" to req.uid, "updatedAt" to Instant.now().toString())
    }
}

private fun StandInServer.campaignReply(row: Row, message: String? = null) = ok(mapOf("success" to true, "message" to message, "data" to row))

/** A call on the campaign `{id}` in a state of [from] (any when null); 404 or 409 otherwise. */
private fun StandInServer.campaignRoute(method: String, suffix: String, from: Set<String>?, change: (Req, Row) -> Reply) =
    route(method, "api/admin/notification-campaigns/{id}$suffix", perm = "notifications:broadcast") { req ->
        val row = table("campaigns").firstOrNull { it["id"] == req.params["id"] }
        when {
            row == null -> notFound("Campaign")
            from != null && row["status"] !in from -> fail(409, "This campaign is ${row["status"]}")
            else -> change(req, row)
        }
    }

private fun StandInServer.referrerFields(prefix: String, userId: Any?): Map<String, Any?> = userById(userId?.toString()).let { u ->
    mapOf("${prefix}DisplayName" to displayName(u)) + if (prefix == "referrer") mapOf("referrerCode" to u?.obj("referral")?.str("code").orEmpty())
    else mapOf("referredDealerPhone" to u?.str("phone").orEmpty())
}

private fun StandInServer.items(statementId: Any?) = table("statementItems").filter { it["statementId"] == statementId }

private fun StandInServer.itemJson(item: Row) = item + referrerFields("referrer", item["referrerUserId"]) + referrerFields("referred", item["referredUserId"])

private fun StandInServer.statementJson(row: Row): Map<String, Any?> = items(row["id"]).let { items ->
    row + referrerFields("referrer", row["referrerUserId"]) + mapOf(
        "paymentItemCount" to items.count { it["itemKind"] == "payment" }, "refundAdjustmentItemCount" to items.count { it["itemKind"] != "payment" },
        "uniqueReferredDealers" to items.map { it["referredUserId"] }.distinct().size,
        "totalsByCurrency" to items.groupBy { it.str("currency").orEmpty() }.map { (currency, rows) ->
            mapOf("currency" to currency, "grossAmount" to rows.sumOf { it.num("grossAmount") ?: 0.0 }, "payoutAmount" to rows.sumOf { it.num("payoutAmount") ?: 0.0 }, "itemCount" to rows.size)
        },
    )
}

private fun StandInServer.statementDetail(row: Row, req: Req, message: String? = null): Reply {
    val items = items(row["id"])
    return ok(mapOf("success" to true, "message" to message, "data" to mapOf(
        "statement" to statementJson(row), "referrer" to userById(row.str("referrerUserId"))?.let { dealerItem(it) },
        "items" to items.drop(req.offset()).take(req.limit(100)).map { itemJson(it) }, "total" to items.size, "limit" to req.limit(100), "offset" to req.offset(),
    )))
}

fun StandInServer.registerOutreach() {
    // ---- notification campaigns ----
    route("GET", "api/admin/notification-campaigns", perm = "notifications:broadcast") { req ->
        page(table("campaigns").filter { c -> req.q("status")?.let { it == c["status"] } ?: true }.sortedByDescending { it.str("createdAt") }, req, 25)
    }

    route("POST", "api/admin/notification-campaigns/preview", perm = "notifications:broadcast") { req ->
        val segments = req.list("audienceSegments")
        if (segments.isEmpty() || !audienceSegments.containsAll(segments)) fail(400, "Choose at least one known audience segment")
        else okData(preview(segments, req.text("deliveryMode").ifEmpty { "inbox_and_push" }))
    }

    route("POST", "api/admin/notification-campaigns", perm = "notifications:broadcast") { req ->
        val fields = campaignFields(req) as? Map<*, *> ?: return@route fail(400, campaignFields(req).toString())
        val row = linkedMapOf<String, Any?>(
            "id" to nextId("cmp"), "campaignKey" to "campaign-${LocalDate.now()}-${table("campaigns").size + 1}", "status" to "draft",
            "stats" to mapOf<String, Any?>(), "createdBy" to req.uid, "createdAt" to now(),
        )
        @Suppress("UNCHECKED_CAST") row.putAll(fields as Map<String, Any?>)
        table("campaigns") += row
        campaignReply(row, "Campaign saved as draft")
    }

    campaignRoute("GET", "", null) { _, row -> campaignReply(row) }

    campaignRoute("PATCH", "", setOf("draft")) { req, row ->
        @Suppress("UNCHECKED_CAST")
        (campaignFields(req) as? Map<String, Any?>)?.let { row.putAll(it); campaignReply(row, "Campaign updated") }
            ?: fail(400, campaignFields(req).toString())
    }

    campaignRoute("POST", "/send", setOf("draft")) { req, row ->
        @Suppress("UNCHECKED_CAST")
        val segments = row["audienceSegments"] as List<String>
        val preview = preview(segments, row.str("deliveryMode")!!)
        val recipients = audience(segments).values.flatten().distinctBy { it["id"] }
        if (recipients.isEmpty()) return@campaignRoute fail(409, "Nobody is in this audience right now")
        row.putAll(mapOf("status" to "sending", "sendRequestedAt" to now(), "sendRequestedBy" to req.uid, "sendStartedAt" to now(), "preview" to preview))
        val push = if (row["deliveryMode"] == "inbox_and_push") endpoints.filter { e -> e["revoked"] != true && recipients.any { it["id"] == e["userId"] } } else emptyList()
        recipients.forEach { user ->
            val kind = if (user["role"] == "admin") "announcement.admin_campaign" else "announcement.campaign"
            notify(user["id"] as String, kind, row.str("title")!!, row.str("body")!!, row.str("deepLink"), "campaign" to row["id"].toString())
        }
        // Push delivery needs the messaging provider, which is out of reach here: it stays queued.
        push.forEach { table("outbox") += linkedMapOf("id" to nextId("push"), "campaignId" to row["id"], "endpointId" to it["id"], "status" to "queued", "createdAt" to now()) }
        row["stats"] = preview.filterKeys { it.endsWith("Recipients") } + mapOf("outboxEnqueued" to push.size, "delivered" to recipients.size, "skipped" to 0, "failed" to 0)
        row.putAll(mapOf("status" to "sent", "sentAt" to now(), "updatedAt" to now(), "updatedBy" to req.uid))
        campaignReply(row, "Campaign sent to ${recipients.size} recipient(s)")
    }

    campaignRoute("POST", "/cancel", setOf("draft", "send_requested")) { req, row ->
        row.putAll(mapOf("status" to "cancelled", "cancelledAt" to now(), "cancelledBy" to req.uid, "updatedAt" to now(), "updatedBy" to req.uid))
        campaignReply(row, "Campaign cancelled")
    }

    // ---- referral programme ----
    val settings = { obj("referralSettings") }
    val referrers = { users.filter { isDealer(it) && it.obj("referral").str("code") != null } }
    fun statement(req: Req) = table("statements").firstOrNull { it["id"] == req.params["id"] }

    route("GET", "api/admin/referrals/settings", perm = "referrals:view") { okData(settings()) }

    route("PATCH", "api/admin/referrals/settings", perm = "admin") { req ->
        val enabled = req.bool("enabled") ?: return@route fail(400, "enabled is required")
        settings().putAll(mapOf("enabled" to enabled, "updatedAt" to now(), "updatedByUserId" to req.uid))
        okData(settings(), "message" to if (enabled) "Referral programme enabled" else "Referral programme paused")
    }

    route("GET", "api/admin/referrals/referrers", perm = "referrals:view") { req ->
        page(referrers().filter { matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it.obj("referral")["code"], it["email"], it["phone"]) }
            .sortedWith(compareByDescending<Row> { referredDealers(it).size }.thenBy { it.dealerName }).map { dealerItem(it) }, req, 50)
    }

    route("GET", "api/admin/referrals/referrers/{id}", perm = "referrals:view") { req ->
        val referrer = referrers().firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Referrer")
        val referred = referredDealers(referrer).filter { matches(req.q("search"), it.dealerName, it.obj("dealerProfile")["company_name"], it["email"], it["phone"]) }
            .sortedByDescending { it.str("createdAt") }
        okData(mapOf("referrer" to dealerItem(referrer), "referredDealers" to referred.drop(req.offset()).take(req.limit(50)).map { dealerItem(it) },
            "total" to referred.size, "limit" to req.limit(50), "offset" to req.offset()))
    }

    route("GET", "api/admin/referrals/statements", perm = "referrals:view") { req ->
        page(table("statements").filter { s -> listOf("referrerUserId", "status").all { k -> req.q(k)?.let { it == s[k] } ?: true } }
            .sortedByDescending { it.str("createdAt") }.map { statementJson(it) }, req, 25)
    }

    route("POST", "api/admin/referrals/statements", perm = "admin") { req ->
        val referrer = referrers().firstOrNull { it["id"] == req.str("referrerUserId") } ?: return@route notFound("Referrer")
        val (start, end) = listOf("periodStart", "periodEnd").map { k -> runCatching { LocalDate.parse(req.text(k).take(10)) }.getOrNull() ?: return@route fail(400, "$k must be a date") }
        if (end < start) return@route fail(400, "The period ends before it starts")
        fun inPeriod(at: Instant?) = at != null && at >= parseDay(start.toString())!! && at < parseDay(end.plusDays(1).toString())!!
        val open = table("statements").filter { it["status"] != "voided" }.map { it["id"] }.toSet()
        val claimed = table("statementItems").filter { it["statementId"] in open }
        val activePaid = ownStats(referrer)?.get("activePaidReferrals") as Int
        val percent = tierPercent(activePaid)
        val id = nextId("stmt")
        val items = referredDealers(referrer).flatMap { paidTransactions(it["id"]) }.mapNotNull { tx ->
            val mine = claimed.filter { it["transactionId"] == tx["id"] }
            val source = mine.firstOrNull { it["itemKind"] == "payment" }
            val refund = source != null && inPeriod(tx.time("refundedAt")) && mine.none { it["itemKind"] == "refund_adjustment" }
            if (!refund && (mine.isNotEmpty() || !inPeriod(tx.time("paidAt")))) return@mapNotNull null
            val gross = (tx.num("amount") ?: 0.0) * if (refund) -1 else 1
            tx.pick("transactionId=id", "referredUserId=userId", "provider", "planCode", "planName", "transactionPaidAt=paidAt", "transactionRefundedAt=refundedAt") + mapOf(
                "id" to nextId("item"), "statementId" to id, "referrerUserId" to referrer["id"], "itemKind" to if (refund) "refund_adjustment" else "payment",
                "sourceStatementId" to source?.get("statementId"), "grossAmount" to gross, "currency" to (tx.str("currency") ?: "USD"), "payoutPercent" to percent,
                "payoutAmount" to Math.round(gross * percent) / 100.0, "activePaidReferralsSnapshot" to activePaid, "createdAt" to now(), "updatedAt" to now(),
            )
        }
        if (items.isEmpty()) return@route fail(400, "No unsettled referral payments fall in this period")
        items.forEach { table("statementItems") += LinkedHashMap(it) }
        val row = linkedMapOf<String, Any?>(
            "id" to id, "referrerUserId" to referrer["id"], "status" to "draft", "periodStart" to start.toString(), "periodEnd" to end.toString(),
            "activePaidReferrals" to activePaid, "payoutPercent" to percent, "note" to req.str("note")?.trim()?.ifEmpty { null },
            "createdAt" to now(), "updatedAt" to now(), "createdByUserId" to req.uid, "updatedByUserId" to req.uid,
        )
        table("statements") += row
        statementDetail(row, req, "Statement created")
    }

    route("GET", "api/admin/referrals/statements/{id}", perm = "referrals:view") { req -> statement(req)?.let { statementDetail(it, req) } ?: notFound("Statement") }

    route("POST", "api/admin/referrals/statements/{id}/status", perm = "admin") { req ->
        val row = statement(req) ?: return@route notFound("Statement")
        val (from, to) = when (req.text("action")) {
            "prepare" -> setOf("draft") to "prepared"
            "mark_paid" -> setOf("prepared") to "paid"
            "void" -> setOf("draft", "prepared") to "voided"
            else -> return@route fail(400, "Action must be prepare, mark_paid or void")
        }
        if (row["status"] !in from) return@route fail(409, "This statement is ${row["status"]}")
        row.putAll(mapOf("status" to to, "${to}At" to now(), "${to}ByUserId" to req.uid, "updatedAt" to now(), "updatedByUserId" to req.uid))
        req.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.let { row["note"] = it }
        statementDetail(row, req, "Statement $to")
    }

    route("GET", "api/admin/referrals/statements/{id}/export.csv", perm = "referrals:view") { req ->
        val row = statement(req) ?: return@route notFound("Statement")
        val columns = listOf("id", "itemKind", "transactionId", "referredUserId", "referredDisplayName", "referredDealerPhone", "provider", "planCode",
            "grossAmount", "currency", "payoutPercent", "payoutAmount", "transactionPaidAt", "transactionRefundedAt")
        fun cell(value: Any?) = value?.toString().orEmpty().let { if (it.any { c -> c in ",\"\n" }) "\"" + it.replace("\"", "\"\"") + "\"" else it }
        val lines = listOf(columns.joinToString(",")) + items(row["id"]).map { item -> itemJson(item).let { json -> columns.joinToString(",") { cell(json[it]) } } }
        Reply(200, lines.joinToString("\n", postfix = "\n"), "text/csv; charset=utf-8",
            mapOf("Content-Disposition" to "attachment; filename=\"referral-statement-${row["id"]}.csv\""))
    }
}
