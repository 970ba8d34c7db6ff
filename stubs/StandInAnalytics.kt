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
    fun json() = mapOf("from" to from.toString(), "to" to to.toString(), "timezone" to "UTC", "days" to days)
}

private fun last(days: Long) = LocalDate.now(ZoneOffset.UTC).let { Window(it.minusDays(days - 1), it) }

/** from/to (yyyy-MM-dd, inclusive), by default the last 30 days; or the reason they are invalid. */
private fun window(req: Req, required: Boolean): Any {
    if (required && (req.q("from") == null || req.q("to") == null)) return "from and to are required"
    val to = req.q("to")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: return "to must be a date (yyyy-MM-dd)" } ?: LocalDate.now(ZoneOffset.UTC)
    val from = req.q("from")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: return "from must be a date (yyyy-MM-dd)" } ?: to.minusDays(29)
    return when {
        to < from -> "The end of the range is before its start"
        to.toEpochDay() - from.toEpochDay() >= 366 -> "The range can span at most 366 days"
        else -> Window(from, to)
    }
}

private typealias Events = Map<Any?, List<Row>>

private fun StandInServer.dealerEvents(): Events {
    val dealers = users.filter { isDealer(it) }.map { it["id"] }.toSet()
    return table("events").filter { it["userId"] in dealers }.groupBy { it["userId"] }
}

private fun List<Row>.at(vararg types: String) = filter { types.isEmpty() || it["type"] in types }.mapNotNull { it.time("at") }

/** Dealers (ids) who did any of [types] (anything, without types) in [window]. */
private fun Events.who(window: Window, vararg types: String): Set<Any?> = filterValues { rows -> rows.at(*types).any { window.has(it) } }.keys

private fun StandInServer.funnel(w: Window, events: Events): Map<String, Set<Any?>> = linkedMapOf(
    "trialStarts" to events.who(w, "trial_start"),
    "firstValueDealers" to events.filterValues { rows -> w.has(rows.at("value").minOrNull()) }.keys,
    "paywallHits" to events.who(w, "paywall"),
    "billingOpens" to events.who(w, "billing_open"),
    "checkoutStarts" to events.who(w, "checkout"),
    "paidConversions" to events.who(w, "subscription_activated", "payment_paid") +
        table("transactions").filter { it["status"] in setOf("paid", "refunded") && w.has(it.time("paidAt")) }.map { it["userId"] },
)

private fun StandInServer.segment(user: Row, w: Window, events: List<Row>): String {
    fun did(vararg types: String) = events.at(*types).any { w.has(it) }
    return when {
        subscriptionStatus(user) == "active" -> "paid"
        table("transactions").any { it["userId"] == user["id"] && w.has(it.time("failedAt")) } -> "payment_failed"
        did("checkout") -> "checkout_abandoned"
        did("billing_open") -> "billing_no_checkout"
        did("search", "offers_view", "value") -> "active_no_billing"
        did() -> "weak_activation"
        else -> "never_activated"
    }
}

/** The segment codes the app labels, in funnel order. */
private val segments = listOf("never_activated", "weak_activation", "active_no_billing", "billing_no_checkout", "checkout_abandoned", "payment_failed", "paid")

/** Active dealers and what they did, shared by the business and usage reports. */
private fun usage(w: Window, events: Events): Map<String, Any?> = linkedMapOf(
    "today" to events.who(last(1)).size, "last7Days" to events.who(last(7)).size, "last30Days" to events.who(last(30)).size,
    "periodActive" to events.who(w).size, "searched" to events.who(w, "search").size, "viewedOffers" to events.who(w, "offers_view", "value").size,
    "hitPaywall" to events.who(w, "paywall").size, "openedBilling" to events.who(w, "billing_open").size, "startedCheckout" to events.who(w, "checkout").size,
    "firstRecordedDay" to events.values.flatten().mapNotNull { it.time("at") }.minOrNull()?.let { day(it).toString() },
    "series" to w.dates().map { d -> mapOf("date" to d.toString(), "active" to events.who(Window(d, d)).size) },
)

/** Cash and recurring revenue of [txs] (all in [currency]); [rate] turns plan prices into it. */
private fun StandInServer.money(w: Window, currency: String, txs: List<Row>, rate: (String?) -> Double?): Map<String, Any?> {
    fun sum(key: String, window: Window?) = txs.filter { it.time(key) != null && (window == null || window.has(it.time(key))) }.sumOf { it.num("amount") ?: 0.0 }
    fun net(window: Window?) = sum("paidAt", window) - sum("refundedAt", window)
    val active = users.filter { isDealer(it) && subscriptionStatus(it) == "active" && it.obj("subscription")["provider"] != "manual" }
    fun monthly(u: Row) = plan(u.obj("subscription").str("planCode"))?.let { p ->
        (p.num("stripeAmount") ?: 0.0) * (rate(p.str("stripeCurrency")) ?: 0.0) * 30 / (p.int("durationDays") ?: 30)
    } ?: 0.0
    val mrr = active.sumOf { monthly(it) }
    val payers = txs.filter { w.has(it.time("paidAt")) }.map { it["userId"] }.toSet().size
    val allPayers = txs.map { it["userId"] }.toSet().size
    val months = txs.mapNotNull { it.time("paidAt") }.minOrNull()?.let { Duration.between(it, Instant.now()).toDays() / 30.44 }
    return linkedMapOf(
        "currency" to currency, "gross" to sum("paidAt", w), "refunds" to sum("refundedAt", w), "net" to net(w), "previousNet" to net(w.previous()),
        "allTimeGross" to sum("paidAt", null), "allTimeRefunds" to sum("refundedAt", null), "allTimeNet" to net(null), "mrr" to mrr, "arr" to mrr * 12,
        "arpa" to if (payers > 0) net(w) / payers else null, "payers" to payers,
        "atRiskMrr" to active.filter { accountClasses(it).containsAll(listOf("expiring_7d", "non_renewing")) }.sumOf { monthly(it) },
        "realizedLtv" to if (allPayers > 0) net(null) / allPayers else null, "averageMonthlyCash" to months?.let { net(null) / it.coerceAtLeast(1.0) },
    )
}

private fun cashSeries(w: Window, currency: String, txs: List<Row>) = w.dates().mapNotNull { d ->
    val one = Window(d, d)
    val gross = txs.filter { one.has(it.time("paidAt")) }.sumOf { it.num("amount") ?: 0.0 }
    val refunds = txs.filter { one.has(it.time("refundedAt")) }.sumOf { it.num("amount") ?: 0.0 }
    if (gross == 0.0 && refunds == 0.0) null else mapOf("date" to d.toString(), "currency" to currency, "gross" to gross, "refunds" to refunds, "net" to gross - refunds)
}

fun StandInServer.registerAnalytics() {
    fun analytics(path: String, perm: String, required: Boolean = false, body: (Req, Window, Events) -> Reply) =
        route("GET", path, perm = perm) { req ->
            when (val w = window(req, required)) {
                is Window -> if (path.endsWith("business") && !allowed(req.user, "billing:view")) fail(403, "The business report needs billing rights") else body(req, w, dealerEvents())
                else -> fail(400, w.toString())
            }
        }

    analytics("api/admin/analytics/overview", "stats:view_all") { _, w, events ->
        val sets = funnel(w, events)
        fun rate(a: String, b: String) = sets[a]!!.intersect(sets[b]!!).size.let { n ->
            mapOf("value" to sets[a]!!.size.takeIf { it > 0 }?.let { n.toDouble() / it }, "numerator" to n, "denominator" to sets[a]!!.size)
        }
        okData(mapOf(
            "window" to mapOf("from" to w.from.toString(), "to" to w.to.toString(), "days" to w.days),
            "cards" to sets.mapValues { it.value.size } + mapOf(
                "trialToPaidRate" to (rate("trialStarts", "paidConversions")["value"] ?: 0.0),
                "paywallToBillingRate" to (rate("paywallHits", "billingOpens")["value"] ?: 0.0),
                "checkoutCompletionRate" to (rate("checkoutStarts", "paidConversions")["value"] ?: 0.0),
            ),
            "rates" to mapOf(
                "paywallToBilling" to rate("paywallHits", "billingOpens"), "billingToCheckout" to rate("billingOpens", "checkoutStarts"),
                "checkoutToPaid" to rate("checkoutStarts", "paidConversions"),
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
            sub.pick("planCode", "provider") + mapOf(
                "userId" to u["id"], "username" to u["username"], "companyName" to u.obj("dealerProfile")["company_name"], "dealerName" to u.dealerName,
                "currentSegment" to segment(u, w, ev), "subscriptionStatus" to subscriptionStatus(u), "firstLoginAt" to ev.at("login").minOrNull()?.toString(),
                "firstValueAt" to ev.at("value").minOrNull()?.toString(), "lastMeaningfulActivityAt" to latest("search", "offers_view", "value"),
                "latestPaywallAt" to latest("paywall"), "latestBillingOpenAt" to latest("billing_open"), "latestCheckoutAt" to latest("checkout"),
                "latestPaymentPaidAt" to txs.mapNotNull { it.str("paidAt") }.maxOrNull(), "latestPaymentFailedAt" to txs.mapNotNull { it.str("failedAt") }.maxOrNull(),
                "latestSubscriptionActivatedAt" to latest("subscription_activated"), "latestEventAt" to latest(),
            )
        }.filter { row -> req.q("segment")?.let { it == row["currentSegment"] } ?: true }.sortedByDescending { it["latestEventAt"]?.toString() }
        page(rows, req, 20)
    }

    analytics("api/admin/analytics/retention", "stats:view_all") { _, w, events ->
        val cohort = users.filter { isDealer(it) && w.has(it.time("createdAt")) }
        fun bucket(days: Long) = cohort.count { u -> events[u["id"]].orEmpty().at().any { it > u.time("createdAt")!!.plusDays(days) } }
            .let { mapOf("count" to it, "rate" to if (cohort.isEmpty()) 0.0 else it.toDouble() / cohort.size) }
        okData(mapOf("cohortSize" to cohort.size, "d1" to bucket(1), "d3" to bucket(3), "d7" to bucket(7)))
    }

    analytics("api/analytics/business", "stats:view_all", required = true) { _, w, events ->
        val dealers = users.filter { isDealer(it) }
        val classes = dealers.map { accountClasses(it) }
        fun count(cls: String) = classes.count { cls in it }
        fun registered(window: Window) = dealers.filter { window.has(it.time("createdAt")) }
        val previous = w.previous()
        val payers = dealers.filter { firstPaidAt(it) != null }
        val firstPayment = payers.mapNotNull { firstPaidAt(it) }.minOrNull()
        val observedDays = firstPayment?.let { Duration.between(it, Instant.now()).toHours() / 24.0 }
        val txs = table("transactions").filter { it["status"] in setOf("paid", "refunded") }
        val fx = obj("fx")
        val base = fx.str("base") ?: "AED"
        fun rate(currency: String?) = currency?.let { fx.num(it.uppercase()) }
        val byCurrency = txs.groupBy { it.str("currency") ?: "?" }
        val missing = byCurrency.keys.filter { rate(it) == null }
        val converted = txs.filter { rate(it.str("currency")) != null }.map { LinkedHashMap(it).apply { this["amount"] = (num("amount") ?: 0.0) * rate(str("currency"))!! } }
        okData(linkedMapOf(
            "version" to 1, "snapshotId" to "biz-" + sha256("${w.from}${w.to}${txs.size}${dealers.size}".toByteArray()).take(12), "asOf" to now(),
            "range" to w.json(), "comparison" to mapOf("from" to previous.from.toString(), "toExclusive" to w.from.toString()),
            "accounts" to mapOf("total" to dealers.size) + mapOf(
                "paid" to "paid", "trial" to "trial", "pastDue" to "past_due", "lapsed" to "lapsed", "manual" to "manual", "unverified" to "unverified",
                "inactive" to "inactive", "blocked" to "blocked", "everPaid" to "ever_paid", "nonRenewing" to "non_renewing",
                "expiring7d" to "expiring_7d", "expiring30d" to "expiring_30d",
            ).mapValues { count(it.value) },
            "period" to mapOf(
                "registrations" to registered(w).size, "firstPayers" to dealers.count { w.has(firstPaidAt(it)) },
                "previousRegistrations" to registered(previous).size, "previousFirstPayers" to dealers.count { previous.has(firstPaidAt(it)) },
                "registeredCohortPaid" to registered(w).count { firstPaidAt(it) != null },
                "registrationToPaidRate" to registered(w).takeIf { it.isNotEmpty() }?.let { r -> r.count { firstPaidAt(it) != null } * 100.0 / r.size },
            ),
            "lifetime" to mapOf(
                "recordedPayers" to payers.size, "firstPaymentAt" to firstPayment?.toString(), "observedDays" to observedDays, "observedMonths" to observedDays?.div(30.44),
                "registrationToPaidRate" to dealers.size.takeIf { it > 0 }?.let { payers.size * 100.0 / it },
                "currentPaidShare" to dealers.size.takeIf { it > 0 }?.let { (count("paid") + count("manual")) * 100.0 / it },
            ),
            "currencies" to byCurrency.map { (currency, rows) -> money(w, currency, rows) { c -> rate(c)?.let { it / (rate(currency) ?: return@money null) } } },
            "money" to mapOf(
                "currency" to base, "complete" to missing.isEmpty(), "missingCurrencies" to missing, "amounts" to money(w, base, converted, ::rate),
                "series" to cashSeries(w, base, converted),
                "conversion" to mapOf("source" to fx["source"], "observedAt" to fx["observedAt"], "stale" to false, "basis" to "fixed",
                    "rates" to byCurrency.keys.map { mapOf("currency" to it, "rate" to rate(it)) }),
            ),
            "distribution" to dealers.filter { subscriptionStatus(it) in setOf("active", "trial") }
                .groupingBy { (it.obj("subscription").str("provider") ?: "manual") to (it.obj("subscription").str("planCode") ?: "manual") }.eachCount()
                .map { (key, n) -> mapOf("provider" to key.first, "plan" to key.second, "count" to n) },
            "cashSeries" to byCurrency.flatMap { (currency, rows) -> cashSeries(w, currency, rows) }, "usage" to usage(w, events),
            "coverage" to listOf("accounts", "billing", "usage"),
            "quality" to mapOf(
                "missingPaymentDates" to txs.count { it["status"] == "paid" && it["paidAt"] == null }, "missingRefundDates" to txs.count { it["status"] == "refunded" && it["refundedAt"] == null },
                "unknownAmounts" to txs.count { it.num("amount") == null }, "excludedPayments" to missing.sumOf { byCurrency[it]!!.size },
            ),
        ))
    }

    analytics("api/analytics/usage", "analytics:usage:view", required = true) { _, w, events ->
        okData(linkedMapOf(
            "version" to 1, "scope" to "usage", "snapshotId" to "usage-" + sha256("${w.from}${w.to}".toByteArray()).take(12), "asOf" to now(),
            "range" to w.json(), "usage" to usage(w, events) - setOf("hitPaywall", "openedBilling", "startedCheckout"), "coverage" to listOf("usage"),
        ))
    }
}
