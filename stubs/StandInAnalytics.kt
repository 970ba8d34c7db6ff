/*
 * Part of the stand-in backend (see StandInServer.kt): analytics. The admin funnel (overview,
 * series, segments, dealer drill-down, retention), the business report and the usage report, all
 * computed from the server's own dealers, subscriptions, transactions and recorded activity over
 * the asked window.
 */
package com.rentador.stub

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private class Window(val from: LocalDate, val to: LocalDate) {
    val start: Instant = from.atStartOfDay(ZoneOffset.UTC).toInstant()
    val end: Instant = to.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant()
    val days: Int = (to.toEpochDay() - from.toEpochDay() + 1).toInt()
    fun has(at: Instant?) = at != null && at >= start && at < end
    fun dates(): List<LocalDate> = (0 until days).map { from.plusDays(it.toLong()) }
    fun previous() = Window(from.minusDays(days.toLong()), from.minusDays(1))
}

/** The window of from/to (yyyy-MM-dd, inclusive), by default the last 30 days; null with the reason when invalid. */
private fun window(req: StandInServer.Request, required: Boolean): Pair<Window?, String?> {
    val today = LocalDate.now(ZoneOffset.UTC)
    if (required && (req.q("from") == null || req.q("to") == null)) return null to "from and to are required"
    val to = req.q("to")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: return null to "to must be a date (yyyy-MM-dd)" } ?: today
    val from = req.q("from")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: return null to "from must be a date (yyyy-MM-dd)" } ?: to.minusDays(29)
    return when {
        to < from -> null to "The end of the range is before its start"
        to.toEpochDay() - from.toEpochDay() >= 366 -> null to "The range can span at most 366 days"
        else -> Window(from, to) to null
    }
}

private fun StandInServer.dealerEvents(): Map<Any?, List<Row>> {
    val dealers = users.filter { isDealer(it) }.map { it["id"] }.toSet()
    return table("events").filter { it["userId"] in dealers }.groupBy { it["userId"] }
}

private fun List<Row>.at(vararg types: String) = filter { it["type"] in types }.mapNotNull { it.time("at") }

/** Dealers (ids) who did [types] in [window], from the grouped events. */
private fun Map<Any?, List<Row>>.who(window: Window, vararg types: String): Set<Any?> =
    filterValues { rows -> rows.at(*types).any { window.has(it) } }.keys

private fun StandInServer.paidIn(window: Window): Set<Any?> =
    table("transactions").filter { it["status"] in setOf("paid", "refunded") && window.has(it.time("paidAt")) }.map { it["userId"] }.toSet()

private fun rate(numerator: Int, denominator: Int) = mapOf("value" to if (denominator > 0) numerator.toDouble() / denominator else null, "numerator" to numerator, "denominator" to denominator)

private fun StandInServer.funnel(window: Window, events: Map<Any?, List<Row>>): Map<String, Set<Any?>> = linkedMapOf(
    "trialStarts" to events.who(window, "trial_start"),
    "firstValueDealers" to events.filterValues { rows -> window.has(rows.at("value").minOrNull()) }.keys,
    "paywallHits" to events.who(window, "paywall"),
    "billingOpens" to events.who(window, "billing_open"),
    "checkoutStarts" to events.who(window, "checkout"),
    "paidConversions" to events.who(window, "subscription_activated", "payment_paid") + paidIn(window),
)

private fun StandInServer.segment(user: Row, window: Window, events: List<Row>): String {
    val status = subscriptionStatus(user)
    fun did(vararg types: String) = events.at(*types).any { window.has(it) }
    return when {
        user.obj("verification")["status"] != "approved" -> "pending_review"
        status == "active" -> "paid"
        status == "trial" -> "trial"
        did("checkout") -> "checkout_started"
        did("paywall") -> "paywalled"
        did("login", "search", "offers_view", "value", "billing_open") -> "active_unpaid"
        status == "expired" -> "lapsed"
        else -> "dormant"
    }
}

private val segments = listOf("paid", "trial", "checkout_started", "paywalled", "active_unpaid", "lapsed", "dormant", "pending_review")

/** Active dealers and what they did, shared by the business and usage reports. */
private fun StandInServer.usage(window: Window, events: Map<Any?, List<Row>>): Map<String, Any?> {
    val today = LocalDate.now(ZoneOffset.UTC)
    fun since(days: Long) = Window(today.minusDays(days - 1), today)
    val first = events.values.flatten().mapNotNull { it.time("at") }.minOrNull()
    return linkedMapOf(
        "today" to events.who(since(1)).size, "last7Days" to events.who(since(7)).size, "last30Days" to events.who(since(30)).size,
        "periodActive" to events.who(window).size, "searched" to events.who(window, "search").size,
        "viewedOffers" to events.who(window, "offers_view", "value").size, "hitPaywall" to events.who(window, "paywall").size,
        "openedBilling" to events.who(window, "billing_open").size, "startedCheckout" to events.who(window, "checkout").size,
        "firstRecordedDay" to first?.let { day(it).toString() },
        "series" to window.dates().map { d -> mapOf("date" to d.toString(), "active" to events.who(Window(d, d)).size) },
    )
}

private fun Map<Any?, List<Row>>.who(window: Window): Set<Any?> = filterValues { rows -> rows.any { window.has(it.time("at")) } }.keys

private fun StandInServer.money(window: Window, currency: String, txs: List<Row>): Map<String, Any?> {
    val previous = window.previous()
    val paid = txs.filter { it.time("paidAt") != null }
    fun gross(w: Window?) = paid.filter { w == null || w.has(it.time("paidAt")) }.sumOf { it.num("amount") ?: 0.0 }
    fun refunds(w: Window?) = txs.filter { it.time("refundedAt") != null && (w == null || w.has(it.time("refundedAt"))) }.sumOf { it.num("amount") ?: 0.0 }
    val active = users.filter { isDealer(it) && subscriptionStatus(it) == "active" && it.obj("subscription")["provider"] != "manual" }
    fun monthly(u: Row): Double = plan(u.obj("subscription").str("planCode"))?.takeIf { it.str("stripeCurrency") ?: "USD" == currency }
        ?.let { (it.num("stripeAmount") ?: it.num("usdtAmount") ?: 0.0) * 30.0 / (it.int("durationDays") ?: 30) } ?: 0.0
    val mrr = active.sumOf { monthly(it) }
    val payers = paid.filter { window.has(it.time("paidAt")) }.map { it["userId"] }.toSet().size
    val allPayers = paid.map { it["userId"] }.toSet().size
    val firstPaid = paid.mapNotNull { it.time("paidAt") }.minOrNull()
    val months = firstPaid?.let { Duration.between(it, Instant.now()).toDays() / 30.44 }
    val net = gross(window) - refunds(window)
    val allNet = gross(null) - refunds(null)
    return linkedMapOf(
        "currency" to currency, "gross" to gross(window), "refunds" to refunds(window), "net" to net, "previousNet" to gross(previous) - refunds(previous),
        "allTimeGross" to gross(null), "allTimeRefunds" to refunds(null), "allTimeNet" to allNet, "mrr" to mrr, "arr" to mrr * 12,
        "arpa" to if (payers > 0) net / payers else null, "payers" to payers,
        "atRiskMrr" to active.filter { "expiring_7d" in accountClasses(it) && "non_renewing" in accountClasses(it) }.sumOf { monthly(it) },
        "realizedLtv" to if (allPayers > 0) allNet / allPayers else null, "averageMonthlyCash" to months?.let { allNet / it.coerceAtLeast(1.0) },
    )
}

fun StandInServer.registerAnalytics() {
    fun analytics(path: String, perm: String, required: Boolean = false, body: (StandInServer.Request, Window, Map<Any?, List<Row>>) -> StandInServer.Reply) =
        route("GET", path, perm = perm) { req ->
            val (window, error) = window(req, required)
            if (window == null) fail(400, "INVALID_RANGE", error!!) else body(req, window, dealerEvents())
        }

    analytics("api/admin/analytics/overview", "stats:view_all") { _, w, events ->
        val f = funnel(w, events).mapValues { it.value.size }
        val sets = funnel(w, events)
        fun both(a: String, b: String) = sets[a]!!.intersect(sets[b]!!).size
        okData(mapOf(
            "window" to mapOf("from" to w.from.toString(), "to" to w.to.toString(), "days" to w.days),
            "cards" to f + mapOf(
                "trialToPaidRate" to (rate(both("trialStarts", "paidConversions"), f["trialStarts"]!!)["value"] ?: 0.0),
                "paywallToBillingRate" to (rate(both("paywallHits", "billingOpens"), f["paywallHits"]!!)["value"] ?: 0.0),
                "checkoutCompletionRate" to (rate(both("checkoutStarts", "paidConversions"), f["checkoutStarts"]!!)["value"] ?: 0.0),
            ),
            "rates" to mapOf(
                "paywallToBilling" to rate(both("paywallHits", "billingOpens"), f["paywallHits"]!!),
                "billingToCheckout" to rate(both("billingOpens", "checkoutStarts"), f["billingOpens"]!!),
                "checkoutToPaid" to rate(both("checkoutStarts", "paidConversions"), f["checkoutStarts"]!!),
            ),
        ))
    }

    analytics("api/admin/analytics/series", "stats:view_all") { _, w, events ->
        okData(w.dates().map { d -> mapOf("date" to d.toString()) + funnel(Window(d, d), events).mapValues { it.value.size } })
    }

    analytics("api/admin/analytics/segments", "stats:view_all") { _, w, events ->
        val counts = users.filter { isDealer(it) }.groupingBy { segment(it, w, events[it["id"]].orEmpty()) }.eachCount()
        okData(segments.map { mapOf("segment" to it, "count" to (counts[it] ?: 0)) })
    }

    analytics("api/admin/analytics/dealers", "stats:view_all") { req, w, events ->
        val rows = users.filter { isDealer(it) }.map { u ->
            val ev = events[u["id"]].orEmpty()
            val txs = table("transactions").filter { it["userId"] == u["id"] }
            val sub = u.obj("subscription")
            fun latest(vararg types: String) = ev.at(*types).maxOrNull()?.toString()
            linkedMapOf(
                "userId" to u["id"], "username" to u["username"], "companyName" to u.obj("dealerProfile")["company_name"], "dealerName" to u.dealerName,
                "currentSegment" to segment(u, w, ev), "subscriptionStatus" to subscriptionStatus(u), "planCode" to sub["planCode"], "provider" to sub["provider"],
                "trialStartedAt" to latest("trial_start"), "trialExpiresAt" to sub["expiresAt"].takeIf { sub["status"] == "trial" },
                "firstLoginAt" to ev.at("login").minOrNull()?.toString(), "firstValueAt" to ev.at("value").minOrNull()?.toString(),
                "lastMeaningfulActivityAt" to latest("search", "offers_view", "value"), "latestPaywallAt" to latest("paywall"),
                "latestBillingOpenAt" to latest("billing_open"), "latestCheckoutAt" to latest("checkout"),
                "latestPaymentPaidAt" to txs.mapNotNull { it.str("paidAt") }.maxOrNull(), "latestPaymentFailedAt" to txs.mapNotNull { it.str("failedAt") }.maxOrNull(),
                "latestSubscriptionActivatedAt" to latest("subscription_activated"), "latestSubscriptionRenewedAt" to latest("subscription_renewed"),
                "latestEventAt" to ev.mapNotNull { it.time("at") }.maxOrNull()?.toString(),
            )
        }.filter { row -> req.q("segment")?.let { it == row["currentSegment"] } ?: true }.sortedByDescending { it["latestEventAt"]?.toString() }
        page(rows, req, 20)
    }

    analytics("api/admin/analytics/retention", "stats:view_all") { _, w, events ->
        val cohort = users.filter { isDealer(it) && w.has(it.time("createdAt")) }
        fun bucket(days: Long): Map<String, Any> {
            val kept = cohort.count { u -> val start = u.time("createdAt")!!.plusDays(days); events[u["id"]].orEmpty().any { (it.time("at") ?: start) > start } }
            return mapOf("count" to kept, "rate" to if (cohort.isEmpty()) 0.0 else kept.toDouble() / cohort.size)
        }
        okData(mapOf("cohortSize" to cohort.size, "d1" to bucket(1), "d3" to bucket(3), "d7" to bucket(7)))
    }

    route("GET", "api/analytics/business", perm = "stats:view_all") { req ->
        if (!allowed(req.user, "billing:view")) return@route fail(403, "FORBIDDEN", "The business report needs billing rights")
        val (w, error) = window(req, required = true)
        if (w == null) return@route fail(400, "INVALID_RANGE", error!!)
        val dealers = users.filter { isDealer(it) }
        val classes = dealers.associateWith { accountClasses(it) }
        fun count(cls: String) = classes.values.count { cls in it }
        val previous = w.previous()
        val registered = dealers.filter { w.has(it.time("createdAt")) }
        val payersEver = dealers.filter { firstPaidAt(it) != null }
        val firstPayment = payersEver.mapNotNull { firstPaidAt(it) }.minOrNull()
        val observedDays = firstPayment?.let { Duration.between(it, Instant.now()).toHours() / 24.0 }
        val txs = table("transactions").filter { it["status"] in setOf("paid", "refunded") }
        val byCurrency = txs.filter { it.str("currency") != null }.groupBy { it.str("currency")!! }
        val fx = obj("fx")
        val consolidated = obj("fx").str("base") ?: "AED"
        val missing = byCurrency.keys.filter { fx.num(it) == null }
        val currencies = byCurrency.map { (currency, rows) -> money(w, currency, rows) }
        val cash = w.dates().flatMap { d ->
            byCurrency.mapNotNull { (currency, rows) ->
                val dayWindow = Window(d, d)
                val gross = rows.filter { dayWindow.has(it.time("paidAt")) }.sumOf { it.num("amount") ?: 0.0 }
                val refunds = rows.filter { dayWindow.has(it.time("refundedAt")) }.sumOf { it.num("amount") ?: 0.0 }
                if (gross == 0.0 && refunds == 0.0) null else mapOf("date" to d.toString(), "currency" to currency, "gross" to gross, "refunds" to refunds, "net" to gross - refunds)
            }
        }
        fun convert(key: String) = currencies.sumOf { ((it[key] as? Double) ?: 0.0) * (fx.num(it["currency"].toString()) ?: 0.0) }
        val events = dealerEvents()
        okData(linkedMapOf(
            "version" to 1, "snapshotId" to "biz-" + sha256("${w.from}${w.to}${txs.size}${dealers.size}".toByteArray()).take(12), "asOf" to now(),
            "range" to mapOf("from" to w.from.toString(), "to" to w.to.toString(), "timezone" to "UTC", "days" to w.days),
            "comparison" to mapOf("from" to previous.from.toString(), "toExclusive" to w.from.toString()),
            "accounts" to linkedMapOf(
                "total" to dealers.size, "paid" to count("paid"), "trial" to count("trial"), "pastDue" to count("past_due"), "lapsed" to count("lapsed"),
                "manual" to count("manual"), "unverified" to count("unverified"), "inactive" to count("inactive"), "blocked" to count("blocked"),
                "everPaid" to count("ever_paid"), "nonRenewing" to count("non_renewing"), "expiring7d" to count("expiring_7d"), "expiring30d" to count("expiring_30d"),
            ),
            "period" to linkedMapOf(
                "registrations" to registered.size, "firstPayers" to dealers.count { w.has(firstPaidAt(it)) },
                "previousRegistrations" to dealers.count { previous.has(it.time("createdAt")) }, "previousFirstPayers" to dealers.count { previous.has(firstPaidAt(it)) },
                "registeredCohortPaid" to registered.count { firstPaidAt(it) != null },
                "registrationToPaidRate" to if (registered.isEmpty()) null else registered.count { firstPaidAt(it) != null }.toDouble() / registered.size,
            ),
            "lifetime" to linkedMapOf(
                "recordedPayers" to payersEver.size, "firstPaymentAt" to firstPayment?.toString(), "observedDays" to observedDays,
                "observedMonths" to observedDays?.let { it / 30.44 }, "registrationToPaidRate" to if (dealers.isEmpty()) null else payersEver.size.toDouble() / dealers.size,
                "currentPaidShare" to if (dealers.isEmpty()) null else (count("paid") + count("manual")).toDouble() / dealers.size,
            ),
            "currencies" to currencies,
            "money" to linkedMapOf(
                "currency" to consolidated, "complete" to missing.isEmpty(), "missingCurrencies" to missing,
                "amounts" to linkedMapOf(
                    "currency" to consolidated, "gross" to convert("gross"), "refunds" to convert("refunds"), "net" to convert("net"), "previousNet" to convert("previousNet"),
                    "allTimeGross" to convert("allTimeGross"), "allTimeRefunds" to convert("allTimeRefunds"), "allTimeNet" to convert("allTimeNet"),
                    "mrr" to convert("mrr"), "arr" to convert("arr"), "payers" to currencies.sumOf { it["payers"] as Int }, "atRiskMrr" to convert("atRiskMrr"),
                ),
                "series" to cash.map { c -> c + mapOf("currency" to consolidated) + listOf("gross", "refunds", "net").associateWith { (c[it] as Double) * (fx.num(c["currency"].toString()) ?: 0.0) } },
                "conversion" to mapOf(
                    "source" to (fx.str("source") ?: "fixed table"), "observedAt" to fx["observedAt"], "stale" to false, "basis" to "fixed",
                    "rates" to byCurrency.keys.map { mapOf("currency" to it, "rate" to fx.num(it)) },
                ),
            ),
            "distribution" to dealers.filter { subscriptionStatus(it) in setOf("active", "trial") }
                .groupBy { (it.obj("subscription").str("provider") ?: "manual") to (it.obj("subscription").str("planCode") ?: "manual") }
                .map { (key, rows) -> mapOf("provider" to key.first, "plan" to key.second, "count" to rows.size) },
            "cashSeries" to cash, "usage" to usage(w, events),
            "coverage" to listOf("accounts", "billing", "usage"),
            "quality" to mapOf(
                "missingPaymentDates" to txs.count { it["status"] == "paid" && it["paidAt"] == null },
                "missingRefundDates" to txs.count { it["status"] == "refunded" && it["refundedAt"] == null },
                "unknownAmounts" to txs.count { it.num("amount") == null }, "excludedPayments" to txs.count { it.str("currency") == null },
            ),
        ))
    }

    route("GET", "api/analytics/usage", perm = "analytics:usage:view") { req ->
        val (w, error) = window(req, required = true)
        if (w == null) return@route fail(400, "INVALID_RANGE", error!!)
        val usage = usage(w, dealerEvents())
        okData(linkedMapOf(
            "version" to 1, "scope" to "usage", "snapshotId" to "usage-" + sha256("${w.from}${w.to}".toByteArray()).take(12), "asOf" to now(),
            "range" to mapOf("from" to w.from.toString(), "to" to w.to.toString(), "timezone" to "UTC", "days" to w.days),
            "usage" to usage.filterKeys { it !in setOf("hitPaywall", "openedBilling", "startedCheckout") }, "coverage" to listOf("usage"),
        ))
    }
}
