/*
 * Part of the stand-in backend (see StandInServer.kt): billing. Plans, the caller's subscription and
 * transactions, Stripe checkout and portal sessions, USDT invoices, the store rail, and the admin's
 * plan editor. Checkouts and invoices are recorded and stay unpaid: this server never completes a
 * payment; access comes only from the admin's subscription job (or test code).
 */
package com.rentador.stub

import java.time.Instant

/**
 * Serves the billing routes from the in-memory plans and transactions tables, with registerBilling
 * wiring each route. The payable check gates Stripe checkouts and USDT invoices: the caller must
 * be a dealer with approved verification, and must pick an active plan that is configured for that
 * rail. newTransaction appends a pending row with an expiry and logs a checkout event.
 * transactionsOf marks overdue pending rows as expired as a side effect whenever a caller's list
 * is read, so later checks on that list see the current status. Admin routes upsert plans by
 * lower-cased code and toggle isActive, and inactive plans drop out of activePlans and payable.
 */
fun StandInServer.plan(code: String?): Row? = table("plans").firstOrNull { it["code"] == code }

private fun StandInServer.activePlans() = table("plans").filter { it["isActive"] != false }.sortedBy { it.int("durationDays") }

private fun StandInServer.rail(name: String) = obj("billing").obj(name)

private fun StandInServer.planInfo(plan: Row): Map<String, Any?> = plan.pick("code", "name", "durationDays", "stripeAmount", "stripeCurrency", "usdtAmount") + mapOf(
    "allowedSeats" to (plan.int("allowedSeats") ?: 1), "stripeAmountUsd" to plan["stripeAmount"].takeIf { plan["stripeCurrency"] == "USD" },
    "stripeConfigured" to (rail("stripe")["enabled"] == true && plan["stripeAmount"] != null && plan["stripePriceId"] != null),
    "usdtConfigured" to (rail("usdt")["enabled"] == true && plan["usdtAmount"] != null),
)

/** The caller's transactions, newest first; pending ones whose time ran out are marked expired (never paid). */
private fun StandInServer.transactionsOf(userId: String) = table("transactions").filter { it["userId"] == userId }.sortedByDescending { it.str("createdAt") }.onEach {
    if (it["status"] == "pending" && it.time("expiresAt")?.let { end -> end < Instant.now() } == true) it.putAll(mapOf("status" to "expired", "updatedAt" to now()))
}

private fun invoiceJson(tx: Row) = tx.pick("id", "amount", "currency", "network", "toAddress", "qrPayload", "status", "expiresAt", "planCode", "planName")

private fun StandInServer.newTransaction(userId: String, provider: String, plan: Row, minutes: Long, vararg fields: Pair<String, Any?>): Row {
    val row = linkedMapOf(
        "id" to nextId("tx"), "userId" to userId, "provider" to provider, "status" to "pending", "planCode" to plan["code"],
        "planName" to plan["name"], "planDurationDays" to plan.int("durationDays"), "createdAt" to now(), "updatedAt" to now(),
        "expiresAt" to Instant.now().plusSeconds(minutes * 60).toString(), *fields,
    )
    table("transactions") += row
    event(userId, "checkout", "provider" to provider)
    return row
}

/** The plan of the request if an approved dealer can pay it on [rail], else the refusal. */
private fun StandInServer.payable(req: Req, rail: String): Pair<Row?, Reply?> {
    val plan = plan(req.str("planCode"))?.takeIf { it["isActive"] != false }
    return when {
        !isDealer(req.user) -> null to fail(403, "Only dealer accounts have a subscription")
        req.user!!.obj("verification")["status"] != "approved" -> null to fail(403, "DEALER_NOT_VERIFIED", "Your dealer application is still under review")
        plan == null -> null to fail(400, "Choose an available plan")
        planInfo(plan)["${rail}Configured"] != true -> null to fail(400, "This plan cannot be paid this way")
        else -> plan to null
    }
}

fun StandInServer.registerBilling() {
    route("GET", "api/billing/config") { req ->
        event(req.uid, "billing_open")
        okData(mapOf(
            "enabled" to (rail("stripe")["enabled"] == true || rail("usdt")["enabled"] == true), "reminders" to obj("billing")["reminders"],
            "methods" to mapOf("stripe" to rail("stripe").pick("enabled"), "usdt" to rail("usdt").pick("enabled", "network", "contract")),
            "plans" to activePlans().map { planInfo(it) },
        ))
    }

    route("GET", "api/billing/subscription") { req -> okData(subscriptionView(req.user!!)) }

    route("GET", "api/billing/transactions") { req -> page(transactionsOf(req.uid), req, 10) }

    route("POST", "api/billing/stripe/checkout-session") { req ->
        val plan = payable(req, "stripe").let { it.first ?: return@route it.second!! }
        val tx = newTransaction(
            req.uid, "stripe", plan, 24 * 60, "amount" to plan["stripeAmount"], "currency" to plan["stripeCurrency"],
            "providerCustomerId" to "cus_" + sha256(req.uid.toByteArray()).take(14), "successUrl" to req.str("successUrl"), "cancelUrl" to req.str("cancelUrl"),
        )
        tx["providerPaymentId"] = "cs_" + sha256(tx["id"].toString().toByteArray()).take(24)
        tx["checkoutUrl"] = "${baseUrl}billing/checkout/${tx["providerPaymentId"]}"
        okData(mapOf("transactionId" to tx["id"], "checkoutUrl" to tx["checkoutUrl"], "checkoutState" to "open", "requiresServerConfirmation" to true))
    }

    route("GET", "billing/{page}/{id}", auth = false) { req ->
        Reply(200, "<html><body><p>Stripe ${req.params["page"]} ${req.params["id"]}: card payments are not taken by this test server.</p></body></html>", "text/html")
    }

    route("POST", "api/billing/stripe/portal-session") { req ->
        val customer = req.user!!.obj("subscription").str("providerCustomerId")
            ?: transactionsOf(req.uid).firstNotNullOfOrNull { it.takeIf { tx -> tx["provider"] == "stripe" }?.str("providerCustomerId") }
        if (customer == null) fail(409, "There is no card billing account to manage yet")
        else okData(mapOf("customerId" to customer, "portalUrl" to "${baseUrl}billing/portal/$customer?return=${req.str("returnUrl").orEmpty()}"))
    }

    route("POST", "api/billing/usdt/invoices") { req ->
        val plan = payable(req, "usdt").let { it.first ?: return@route it.second!! }
        val pending = transactionsOf(req.uid).firstOrNull { it["provider"] == "usdt_trc20" && it["status"] == "pending" }
        if (pending != null) {
            return@route if (pending["planCode"] == plan["code"]) okData(invoiceJson(pending))
            else fail(409, "USDT_PENDING_INVOICE_PLAN_MISMATCH", "You already have an open USDT invoice for ${pending["planName"]}",
                "data" to mapOf("requestedPlanCode" to plan["code"], "requestedPlanName" to plan["name"], "existingInvoice" to invoiceJson(pending)))
        }
        val usdt = rail("usdt")
        // A per-invoice fraction of a cent lets an incoming transfer be matched to its invoice.
        val amount = (plan.num("usdtAmount")!! * 10_000 + table("transactions").size % 997 + 1).toLong() / 10_000.0
        val tx = newTransaction(req.uid, "usdt_trc20", plan, 30, "amount" to amount, "currency" to "USDT", "asset" to "USDT",
            "network" to usdt["network"], "contract" to usdt["contract"], "toAddress" to usdt["address"])
        tx["memo"] = tx["id"]
        tx["qrPayload"] = "tron:${usdt["address"]}?token=${usdt["contract"]}&amount=$amount&memo=${tx["id"]}"
        okData(invoiceJson(tx))
    }

    route("POST", "api/billing/usdt/invoices/{id}/cancel") { req ->
        val tx = transactionsOf(req.uid).firstOrNull { it["id"] == req.params["id"] && it["provider"] == "usdt_trc20" }
        when {
            tx == null -> notFound("Invoice")
            tx["status"] != "pending" -> fail(409, "This invoice is ${tx["status"]}")
            else -> { tx.putAll(mapOf("status" to "canceled", "canceledAt" to now(), "updatedAt" to now())); okData(invoiceJson(tx)) }
        }
    }

    route("GET", "api/billing/store/config/google_play") { req ->
        val user = req.user!!
        val pending = transactionsOf(req.uid).firstOrNull { it["status"] == "pending" }
        okData(mapOf(
            "enabled" to isDealer(user), "managedBy" to user.obj("subscription").str("provider").takeIf { subscriptionStatus(user) == "active" && it != "google_play" },
            "products" to activePlans().map { mapOf("productId" to "dealer_access", "basePlanId" to it["code"], "planCode" to it["code"], "name" to it["name"]) },
            "subscription" to subscriptionView(user), "paymentPending" to (pending != null), "pendingPayment" to pending?.pick("provider", "transactionId=id"),
        ))
    }

    route("POST", "api/billing/store/intent") { req ->
        val plan = plan(req.str("planCode"))?.takeIf { it["isActive"] != false } ?: return@route fail(400, "Choose an available plan")
        val accountId = sha256("store:${req.uid}".toByteArray()).take(32)
        table("storeIntents") += linkedMapOf("userId" to req.uid, "planCode" to plan["code"], "accountId" to accountId, "createdAt" to now())
        event(req.uid, "checkout", "provider" to "google_play")
        okData(mapOf("accountId" to accountId))
    }

    route("POST", "api/billing/store/confirm/google_play") { req ->
        // No store is reachable to verify the purchase token, so the purchase is recorded as failed.
        val plan = plan(req.str("planCode")) ?: activePlans().first()
        val tx = newTransaction(req.uid, "google_play", plan, 0, "providerPaymentId" to req.str("purchaseToken"))
        tx.putAll(mapOf("status" to "failed", "failedAt" to now()))
        okData(mapOf("transactionId" to tx["id"], "applied" to false))
    }

    route("GET", "api/admin/billing/plans", perm = "billing:view") { req ->
        okData(table("plans").filter { req.q("includeInactive") != "false" || it["isActive"] != false }.sortedBy { it.int("durationDays") })
    }

    route("PUT", "api/admin/billing/plans/{code}", perm = "billing:plans:edit") { req ->
        val code = req.params["code"]!!.trim().lowercase()
        val days = req.dbl("durationDays")?.toInt() ?: 0
        val seats = req.dbl("allowedSeats")?.toInt() ?: 1
        val error = when {
            !Regex("^[a-z0-9_-]{2,40}$").matches(code) -> "Plan code must be 2-40 lower-case letters, digits, _ or -"
            req.text("name").length !in 2..80 -> "Plan name must be 2-80 characters"
            days !in 1..3660 || seats !in 1..100 -> "Duration must be 1-3660 days and seats 1-100"
            listOf("stripeAmount", "usdtAmount").any { (req.dbl(it) ?: 0.0) < 0 } -> "Amounts cannot be negative"
            req.has("stripeAmount") && req.str("stripeCurrency").isNullOrBlank() -> "A card price needs its currency"
            else -> null
        }
        if (error != null) return@route fail(400, error)
        val existing = plan(code)
        val row = existing ?: linkedMapOf<String, Any?>("id" to nextId("plan"), "code" to code, "createdAt" to now()).also { table("plans") += it }
        row.putAll(mapOf(
            "name" to req.text("name"), "durationDays" to days, "allowedSeats" to seats, "stripePriceId" to req.str("stripePriceId")?.trim(),
            "stripeAmount" to req.dbl("stripeAmount"), "stripeCurrency" to req.str("stripeCurrency")?.trim()?.uppercase(), "usdtAmount" to req.dbl("usdtAmount"),
            "isActive" to (req.bool("isActive") ?: true), "source" to "admin", "updatedByUserId" to req.uid, "updatedAt" to now(),
        ))
        okData(row, "message" to if (existing == null) "Plan created" else "Plan updated")
    }

    route("PATCH", "api/admin/billing/plans/{code}/status", perm = "billing:plans:edit") { req ->
        val row = plan(req.params["code"]) ?: return@route notFound("Plan")
        val active = req.bool("isActive") ?: return@route fail(400, "isActive is required")
        row.putAll(mapOf("isActive" to active, "updatedByUserId" to req.uid, "updatedAt" to now()))
        okData(row, "message" to if (active) "Plan activated" else "Plan deactivated")
    }
}
