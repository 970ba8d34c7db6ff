/*
 * Part of the stand-in backend (see StandInServer.kt): billing. Plans, the caller's subscription and
 * transactions, Stripe checkout and portal sessions, USDT invoices, the store rail, and the admin's
 * plan editor. Checkouts and invoices are recorded and stay unpaid: this server never completes a
 * payment; access comes only from the admin's subscription job (or test code).
 */
package com.rentador.stub

import java.time.Duration
import java.time.Instant

private const val USDT_INVOICE_MINUTES = 30L

fun StandInServer.plan(code: String?): Row? = table("plans").firstOrNull { it["code"] == code }

private fun StandInServer.planInfo(plan: Row): Map<String, Any?> {
    val methods = obj("billing")
    val stripeAmount = plan.num("stripeAmount")
    return linkedMapOf(
        "code" to plan["code"], "name" to plan["name"], "durationDays" to plan.int("durationDays"), "allowedSeats" to (plan.int("allowedSeats") ?: 1),
        "stripeAmount" to stripeAmount, "stripeCurrency" to plan["stripeCurrency"],
        "stripeAmountUsd" to stripeAmount?.takeIf { plan.str("stripeCurrency").equals("USD", true) },
        "usdtAmount" to plan.num("usdtAmount"),
        "stripeConfigured" to (methods.obj("stripe")["enabled"] == true && stripeAmount != null && plan.str("stripePriceId") != null),
        "usdtConfigured" to (methods.obj("usdt")["enabled"] == true && plan.num("usdtAmount") != null),
    )
}

/** Marks invoices and checkouts whose time ran out; nothing ever becomes paid here. */
private fun StandInServer.expireStale() {
    val now = Instant.now()
    table("transactions").filter { it["status"] == "pending" && (it.time("expiresAt")?.let { end -> end < now } == true) }
        .forEach { it["status"] = "expired"; it["updatedAt"] = now.toString() }
}

private fun StandInServer.myTransactions(userId: String) =
    table("transactions").filter { it["userId"] == userId }.sortedByDescending { it.str("createdAt") }

private fun invoiceJson(tx: Row): Map<String, Any?> = linkedMapOf(
    "id" to tx["id"], "amount" to tx.num("amount"), "currency" to tx["currency"], "network" to tx["network"], "toAddress" to tx["toAddress"],
    "qrPayload" to tx["qrPayload"], "qrImageDataUrl" to null, "status" to tx["status"], "expiresAt" to tx["expiresAt"],
    "planCode" to tx["planCode"], "planName" to tx["planName"],
)

private fun StandInServer.newTransaction(userId: String, provider: String, plan: Row, minutes: Long, vararg fields: Pair<String, Any?>): Row {
    val row = linkedMapOf<String, Any?>(
        "id" to nextId("tx"), "userId" to userId, "provider" to provider, "status" to "pending", "planCode" to plan["code"],
        "planName" to plan["name"], "planDurationDays" to plan.int("durationDays"), "createdAt" to now(), "updatedAt" to now(),
        "expiresAt" to Instant.now().plus(Duration.ofMinutes(minutes)).toString(), *fields,
    )
    table("transactions") += row
    event(userId, "checkout", "provider" to provider)
    return row
}

/** A plan that is active and can be paid on [rail] ("stripe" or "usdt"), or the reply why not. */
private fun StandInServer.payablePlan(req: StandInServer.Request, rail: String): Pair<Row?, StandInServer.Reply?> {
    if (!isDealer(req.user)) return null to fail(403, "DEALER_ONLY", "Only dealer accounts have a subscription")
    if (req.user!!.obj("verification")["status"] != "approved") return null to fail(403, "DEALER_NOT_VERIFIED", "Your dealer application is still under review")
    val plan = plan(req.str("planCode"))?.takeIf { it["isActive"] != false } ?: return null to fail(400, "PLAN_NOT_FOUND", "Choose an available plan")
    val info = planInfo(plan)
    if (info["${rail}Configured"] != true) return null to fail(400, "PLAN_NOT_AVAILABLE", "This plan cannot be paid with ${if (rail == "stripe") "a card" else "USDT"}")
    return plan to null
}

fun StandInServer.registerBilling() {
    route("GET", "api/billing/config") { req ->
        val methods = obj("billing")
        event(req.uid, "billing_open")
        okData(linkedMapOf(
            "enabled" to (methods.obj("stripe")["enabled"] == true || methods.obj("usdt")["enabled"] == true),
            "methods" to mapOf(
                "stripe" to mapOf("enabled" to (methods.obj("stripe")["enabled"] == true)),
                "usdt" to mapOf("enabled" to (methods.obj("usdt")["enabled"] == true), "network" to methods.obj("usdt")["network"], "contract" to methods.obj("usdt")["contract"]),
            ),
            "reminders" to methods["reminders"],
            "plans" to table("plans").filter { it["isActive"] != false }.sortedBy { it.int("durationDays") }.map { planInfo(it) },
        ))
    }

    route("GET", "api/billing/subscription") { req -> okData(subscriptionView(req.user!!)) }

    route("GET", "api/billing/transactions") { req ->
        expireStale()
        page(myTransactions(req.uid).map { LinkedHashMap(it) }, req, 10)
    }

    route("POST", "api/billing/stripe/checkout-session") { req ->
        val (plan, refusal) = payablePlan(req, "stripe")
        if (plan == null) return@route refusal!!
        val customer = "cus_" + sha256(req.uid.toByteArray()).take(14)
        val tx = newTransaction(
            req.uid, "stripe", plan, 24 * 60, "amount" to plan.num("stripeAmount"), "currency" to plan["stripeCurrency"],
            "providerCustomerId" to customer, "successUrl" to req.str("successUrl"), "cancelUrl" to req.str("cancelUrl"),
        )
        tx["checkoutUrl"] = "${baseUrl}billing/checkout/${tx["id"]}"
        tx["providerPaymentId"] = "cs_" + sha256(tx["id"].toString().toByteArray()).take(24)
        okData(mapOf("transactionId" to tx["id"], "checkoutUrl" to tx["checkoutUrl"], "checkoutState" to "open", "requiresServerConfirmation" to true))
    }

    route("GET", "billing/checkout/{id}", auth = false) { req ->
        val tx = table("transactions").firstOrNull { it["id"] == req.params["id"] && it["provider"] == "stripe" } ?: return@route notFound("Checkout")
        StandInServer.Reply(200, "<html><body><h1>Checkout ${tx["id"]}</h1><p>${tx["planName"]}: ${tx["amount"]} ${tx["currency"]}</p>" +
            "<p>Status: ${tx["status"]}. Card payments cannot be taken by this test server.</p></body></html>", "text/html; charset=utf-8")
    }

    route("POST", "api/billing/stripe/portal-session") { req ->
        val customer = req.user!!.obj("subscription").str("providerCustomerId")
            ?: myTransactions(req.uid).firstNotNullOfOrNull { it.takeIf { tx -> tx["provider"] == "stripe" }?.str("providerCustomerId") }
            ?: return@route fail(409, "STRIPE_CUSTOMER_NOT_FOUND", "There is no card billing account to manage yet")
        okData(mapOf("customerId" to customer, "portalUrl" to "${baseUrl}billing/portal/$customer?return=${req.str("returnUrl").orEmpty()}"))
    }

    route("POST", "api/billing/usdt/invoices") { req ->
        val (plan, refusal) = payablePlan(req, "usdt")
        if (plan == null) return@route refusal!!
        expireStale()
        val pending = myTransactions(req.uid).firstOrNull { it["provider"] == "usdt_trc20" && it["status"] == "pending" }
        if (pending != null) {
            return@route if (pending["planCode"] == plan["code"]) okData(invoiceJson(pending))
            else fail(
                409, "USDT_PENDING_INVOICE_PLAN_MISMATCH", "You already have an open USDT invoice for ${pending["planName"]}",
                "data" to mapOf("requestedPlanCode" to plan["code"], "requestedPlanName" to plan["name"], "existingInvoice" to invoiceJson(pending)),
            )
        }
        val usdt = obj("billing").obj("usdt")
        // A per-invoice fraction lets an incoming transfer be matched to its invoice.
        val amount = (plan.num("usdtAmount")!! * 10_000 + table("transactions").size % 997 + 1).toLong() / 10_000.0
        val tx = newTransaction(
            req.uid, "usdt_trc20", plan, USDT_INVOICE_MINUTES, "amount" to amount, "currency" to "USDT", "asset" to "USDT",
            "network" to usdt["network"], "contract" to usdt["contract"], "toAddress" to usdt["address"],
        )
        tx["qrPayload"] = "tron:${usdt["address"]}?token=${usdt["contract"]}&amount=$amount&memo=${tx["id"]}"
        tx["memo"] = tx["id"]
        okData(invoiceJson(tx))
    }

    route("POST", "api/billing/usdt/invoices/{id}/cancel") { req ->
        expireStale()
        val tx = myTransactions(req.uid).firstOrNull { it["id"] == req.params["id"] && it["provider"] == "usdt_trc20" } ?: return@route notFound("Invoice")
        if (tx["status"] != "pending") return@route fail(409, "USDT_INVOICE_NOT_PENDING", "This invoice is ${tx["status"]} and cannot be canceled")
        tx["status"] = "canceled"; tx["canceledAt"] = now(); tx["updatedAt"] = now()
        okData(invoiceJson(tx))
    }

    route("GET", "api/billing/store/config/google_play") { req ->
        expireStale()
        val user = req.user!!
        val provider = user.obj("subscription").str("provider").takeIf { subscriptionStatus(user) == "active" }
        val pending = myTransactions(req.uid).firstOrNull { it["status"] == "pending" }
        okData(linkedMapOf(
            "enabled" to isDealer(user), "managedBy" to provider?.takeIf { it != "google_play" },
            "products" to table("plans").filter { it["isActive"] != false }.map {
                mapOf("productId" to "dealer_access", "basePlanId" to it.str("code")?.replace('_', '-'), "planCode" to it["code"], "name" to it["name"])
            },
            "subscription" to subscriptionView(user), "currentPlan" to null, "paymentPending" to (pending != null),
            "pendingPayment" to pending?.let { mapOf("provider" to it["provider"], "transactionId" to it["id"]) },
        ))
    }

    route("POST", "api/billing/store/intent") { req ->
        val plan = plan(req.str("planCode"))?.takeIf { it["isActive"] != false } ?: return@route fail(400, "PLAN_NOT_FOUND", "Choose an available plan")
        val accountId = sha256("store:${req.uid}".toByteArray()).take(32)
        table("storeIntents") += linkedMapOf("userId" to req.uid, "planCode" to plan["code"], "accountId" to accountId, "createdAt" to now())
        event(req.uid, "checkout", "provider" to "google_play")
        okData(mapOf("accountId" to accountId))
    }

    route("POST", "api/billing/store/confirm/google_play") { req ->
        // No store is reachable to verify the purchase token, so the purchase is recorded as failed.
        val plan = plan(req.str("planCode")) ?: table("plans").firstOrNull { it["isActive"] != false } ?: return@route notFound("Plan")
        val tx = newTransaction(req.uid, "google_play", plan, 0, "providerPaymentId" to req.str("purchaseToken"))
        tx["status"] = "failed"; tx["failedAt"] = now()
        okData(mapOf("transactionId" to tx["id"], "applied" to false))
    }

    route("GET", "api/admin/billing/plans", perm = "billing:view") { req ->
        val all = req.q("includeInactive") != "false"
        ok(mapOf("success" to true, "message" to null, "data" to table("plans").filter { all || it["isActive"] != false }.sortedBy { it.int("durationDays") }.map { LinkedHashMap(it) }))
    }

    route("PUT", "api/admin/billing/plans/{code}", perm = "billing:plans:edit") { req ->
        val code = req.params["code"]!!.trim().lowercase()
        val days = req.dbl("durationDays")?.toInt() ?: 0
        val seats = req.dbl("allowedSeats")?.toInt() ?: 1
        val stripeAmount = req.dbl("stripeAmount")
        val usdtAmount = req.dbl("usdtAmount")
        when {
            !Regex("^[a-z0-9_-]{2,40}$").matches(code) -> return@route fail(400, "INVALID_PLAN_CODE", "Plan code must be 2-40 lower-case letters, digits, _ or -")
            req.text("name").length !in 2..80 -> return@route fail(400, "INVALID_PLAN_NAME", "Plan name must be 2-80 characters")
            days !in 1..3660 -> return@route fail(400, "INVALID_DURATION", "Duration must be 1-3660 days")
            seats !in 1..100 -> return@route fail(400, "INVALID_SEATS", "Seats must be 1-100")
            (stripeAmount ?: 0.0) < 0 || (usdtAmount ?: 0.0) < 0 -> return@route fail(400, "INVALID_AMOUNT", "Amounts cannot be negative")
            stripeAmount != null && req.str("stripeCurrency").isNullOrBlank() -> return@route fail(400, "CURRENCY_REQUIRED", "A card price needs its currency")
        }
        val existing = plan(code)
        val row = existing ?: linkedMapOf<String, Any?>("id" to nextId("plan"), "code" to code, "createdAt" to now()).also { table("plans") += it }
        row.putAll(mapOf(
            "name" to req.text("name"), "durationDays" to days, "allowedSeats" to seats, "stripePriceId" to req.str("stripePriceId")?.trim(),
            "stripeAmount" to stripeAmount, "stripeCurrency" to req.str("stripeCurrency")?.trim()?.uppercase(), "usdtAmount" to usdtAmount,
            "isActive" to (req.bool("isActive") ?: true), "source" to "admin", "updatedByUserId" to req.uid, "updatedAt" to now(),
        ))
        ok(mapOf("success" to true, "message" to if (existing == null) "Plan created" else "Plan updated", "data" to LinkedHashMap(row)))
    }

    route("PATCH", "api/admin/billing/plans/{code}/status", perm = "billing:plans:edit") { req ->
        val row = plan(req.params["code"]) ?: return@route notFound("Plan")
        val active = req.bool("isActive") ?: return@route fail(400, "INVALID_STATUS", "isActive is required")
        row["isActive"] = active; row["updatedByUserId"] = req.uid; row["updatedAt"] = now()
        ok(mapOf("success" to true, "message" to if (active) "Plan activated" else "Plan deactivated", "data" to LinkedHashMap(row)))
    }
}
