/*
 * Part of the stand-in backend (see StandInServer.kt): the endpoints of the app's screen areas,
 * each computed from the server's own state. This file registers every area and holds the feeds:
 * sale offers, buy requests (search offers), raw messages, suggestions, mismatch marks, dealer
 * requests and dealer reports, and the catalogue photos that feed rows and suggestions name.
 */
package com.rentador.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object StandInAreas {
    fun register(server: StandInServer) {
        server.registerFeeds()
        server.registerBilling()
        server.registerAccount()
        server.registerAdmin()
        server.registerModeration()
        server.registerAnalytics()
        server.registerOutreach()
    }
}

private val phonePrefixes = listOf(
    "971" to "AE", "966" to "SA", "974" to "QA", "852" to "HK", "65" to "SG", "81" to "JP", "86" to "CN",
    "44" to "GB", "49" to "DE", "33" to "FR", "39" to "IT", "41" to "CH", "34" to "ES", "31" to "NL", "1" to "US",
)
private val regions = mapOf(
    "uae" to setOf("AE"), "usa" to setOf("US"), "asia" to setOf("HK", "SG", "JP", "CN"),
    "eu" to setOf("GB", "DE", "FR", "IT", "CH", "ES", "NL"),
)

fun countryOf(phone: Any?): String? = digits(phone).let { d -> phonePrefixes.firstOrNull { d.startsWith(it.first) }?.second }

/** A reference reduced to its letters and digits, upper case: " 126610 ln" -> "126610LN". */
fun refToken(value: Any?): String = value?.toString().orEmpty().uppercase().filter { it.isLetterOrDigit() }

fun StandInServer.groupName(row: Row): String =
    table("groups").firstOrNull { it["jid"] == row["groupJid"] }?.str("name") ?: if (row["origin"] == "dealer_manual") "Dealer requests" else "WhatsApp"

private fun StandInServer.dealerOf(row: Row): Row? = userById(row.str("dealerId"))

/** The fields every feed row shares: source message, dealer and contact, and the watch when it has one. */
fun StandInServer.feedJson(row: Row): Map<String, Any?> {
    val dealer = dealerOf(row)
    return row.pick(
        "_id=id", "brand", "collection", "reference", "dial_color=dialColor", "condition", "created_at=createdAt",
        "catalog_match_ref=reference", "catalog_match_collection=collection", "search_message_id=messageId", "request_text=requestText",
        "request_comment=comment", "currency", "ai_model=aiModel",
    ) + mapOf(
        "original_message_id" to "wa-${row["id"]}", "original_text" to row.str("text").orEmpty(), "source_excerpt" to row.str("text")?.take(160),
        "group_name" to groupName(row), "dealer_jid" to (dealer?.let { dealerJid(it) } ?: ""), "dealer_name" to (dealer?.dealerName ?: "Former dealer"),
        "dealer_verified" to (dealer?.obj("verification")?.get("status") == "approved"), "dealer_phone" to dealer?.get("phone"),
        "request_origin" to (row["origin"] ?: "whatsapp"), "updated_at" to (row["updatedAt"] ?: row["createdAt"]),
        "reference_base" to row.str("reference")?.substringBefore('-'), "reference_variant" to row.str("reference")?.substringAfter('-', "")?.ifEmpty { null },
        "month" to row.int("month"), "year" to row.int("year"), "price" to row.num("price")?.toLong(), "processing_time" to row.int("processingTime"),
        "catalog_match_confidence" to "exact".takeIf { row["reference"] != null }, "catalog_match_score" to 1.0.takeIf { row["reference"] != null },
    ) + catalogPhotos(row["reference"]).let { (image, thumb, full) ->
        mapOf("catalog_match_image" to image, "catalog_match_image_thumb" to thumb, "catalog_match_image_full" to full)
    }
}

/** The catalogue: the references that this server's offers name, each by its letters and digits. */
private fun StandInServer.inCatalogue(token: String): Boolean = token.isNotEmpty() && offers.any { refToken(it["reference"]) == token }

/** The photo, thumbnail and full-size URLs on this server of [reference]'s catalogue photo, or nulls when it is not in the catalogue. */
private fun StandInServer.catalogPhotos(reference: Any?): List<String?> = refToken(reference).let { token ->
    listOf("", "-thumb", "-full").map { size -> "${baseUrl}media/catalog/$token$size.png".takeIf { inCatalogue(token) } }
}

/** A plain placeholder photo: one solid disc on white, in a colour of the reference's own, [width] pixels wide. */
private fun catalogPhoto(token: String, width: Int): ByteArray {
    val image = BufferedImage(width, width * 7 / 6, BufferedImage.TYPE_INT_RGB)
    with(image.createGraphics()) {
        color = Color.WHITE
        fillRect(0, 0, image.width, image.height)
        color = Color(Color.HSBtoRGB((token.hashCode() and 0xFFFF) / 65536f, 0.6f, 0.75f))
        fillOval(width / 8, image.height / 2 - width * 3 / 8, width * 3 / 4, width * 3 / 4)
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** The dealer, country and origin filters the three feeds share. */
private fun StandInServer.feedFilter(row: Row, req: Req): Boolean {
    val dealer = dealerOf(row)
    val country = row.str("countryCode") ?: countryOf(dealer?.get("phone"))
    return (req.q("dealerJid")?.let { jid -> dealer != null && dealerJid(dealer).equals(jid, true) } ?: true) &&
        (req.q("dealerPhone")?.let { phone -> digits(phone).isNotEmpty() && digits(dealer?.get("phone")) == digits(phone) } ?: true) &&
        (req.q("countryCode")?.let { it.equals(country, true) } ?: true) &&
        (req.q("countryRegion")?.let { country in regions[it.lowercase()].orEmpty() } ?: true) &&
        (req.q("requestOrigin")?.let { it.equals(row.str("origin") ?: "whatsapp", true) } ?: true)
}

private fun StandInServer.textMatch(row: Row, search: String?): Boolean = search == null ||
    search.trim().split(Regex("\\s+")).all { word ->
        listOf("brand", "collection", "model", "reference", "dialColor", "text", "comment").any { row.str(it)?.contains(word, true) == true } ||
            (refToken(word).length >= 3 && refToken(row["reference"]).contains(refToken(word)))
    }

/** 403 SUBSCRIPTION_INACTIVE for a caller without product access (and a recorded paywall hit). */
fun StandInServer.productGuard(req: Req): Reply? {
    val user = req.user!!
    if (hasAccess(user)) return null
    event(req.uid, "paywall")
    if (user.obj("verification")["status"] != "approved") return fail(403, "DEALER_NOT_VERIFIED", "Your dealer application is still under review")
    val sub = subscriptionView(user)
    return fail(
        403, "SUBSCRIPTION_INACTIVE", "An active dealer subscription is required to see offers and requests",
        // A subscription that never had an end date is sent without one.
        "subscription" to mapOf("status" to sub["status"], "expiresAt" to sub["expiresAt"]).filterValues { it != null },
    )
}

private fun StandInServer.registerFeeds() {
    route("GET", "api/sale-offers", perm = "offers:view") { req ->
        productGuard(req)?.let { return@route it }
        val reference = req.q("reference")?.let(::refToken)
        val minPrice = req.q("minPrice")?.toDoubleOrNull()
        val maxPrice = req.q("maxPrice")?.toDoubleOrNull()
        val found = offers.filter { o ->
            feedFilter(o, req) && textMatch(o, req.q("search")) &&
                (reference == null || refToken(o["reference"]) == reference) &&
                (req.q("condition")?.lowercase()?.takeIf { it != "any" }?.let { it == o.str("condition") } ?: true) &&
                (req.q("currency")?.let { it.equals(o.str("currency"), true) } ?: true) &&
                (req.q("month")?.toIntOrNull()?.let { it == o.int("month") } ?: true) &&
                (req.q("year")?.let { it == o.int("year")?.toString() } ?: true) &&
                (minPrice == null || (o.num("price") ?: -1.0) >= minPrice) && (maxPrice == null || (o.num("price") ?: Double.MAX_VALUE) <= maxPrice)
        }
        val sorted = when (req.q("sort")) {
            "price_asc" -> found.sortedWith(compareBy<Row> { it.num("price") == null }.thenBy { it.num("price") })
            "price_desc" -> found.sortedWith(compareBy<Row> { it.num("price") == null }.thenByDescending { it.num("price") })
            "oldest", "date_asc" -> found.sortedBy { it.str("createdAt") }
            else -> found.sortedByDescending { it.str("createdAt") }
        }
        event(req.uid, if (req.q("search") != null || reference != null) "search" else "offers_view")
        if (sorted.isNotEmpty()) event(req.uid, "value")
        cursorPage(sorted.map { feedJson(it) }, req, 24)
    }

    route("GET", "api/sale-offers/suggestions", perm = "offers:view") { req ->
        val query = refToken(req.query["q"])
        val seen = offers.filter { query.length >= 2 && (refToken(it["reference"]).contains(query) || matches(req.query["q"], it["brand"], it["collection"])) }
            .groupBy { refToken(it["reference"]) }.filterKeys { it.isNotEmpty() }
        val ranked = seen.entries.sortedWith(compareBy({ !it.key.startsWith(query) }, { -it.value.size }, { it.key }))
        val data = ranked.take(req.limit(8)).map { (_, rows) ->
            val o = rows.first()
            val (image, thumb, full) = catalogPhotos(o["reference"])
            linkedMapOf(
                "reference" to o["reference"], "brand" to o["brand"], "collection" to o["collection"], "dialColor" to o["dialColor"],
                "image" to image, "imageThumb" to thumb, "imageFull" to full,
                "title" to listOfNotNull(o.str("reference"), o.str("dialColor")).joinToString(" "),
            )
        }
        ok(mapOf("success" to true, "data" to data, "count" to data.size))
    }

    route("GET", "api/search-offers", perm = "search:view") { req ->
        productGuard(req)?.let { return@route it }
        val reference = req.q("reference")?.let(::refToken)
        val found = table("requests").filter { r ->
            feedFilter(r, req) && textMatch(r, req.q("search")) && (reference == null || refToken(r["reference"]) == reference) &&
                (req.q("offerType")?.takeIf { it != "all" }?.let { it == (r.str("offerType") ?: "request") } ?: true)
        }.sortedByDescending { it.str("createdAt") }
        event(req.uid, "search")
        cursorPage(found.map { feedJson(it) }, req, 20)
    }

    route("GET", "api/search-messages", perm = "messages:view") { req ->
        productGuard(req)?.let { return@route it }
        val found = messages.filter { feedFilter(it, req) && textMatch(it, req.q("search")) }.sortedByDescending { it.str("createdAt") }
        event(req.uid, "search")
        cursorPage(found.map { feedJson(it) }, req, 20)
    }

    route("POST", "api/dealer/requests", perm = "search:view") { req ->
        productGuard(req)?.let { return@route it }
        val reference = req.text("reference").uppercase().replace(Regex("\\s+"), "")
        val condition = req.text("condition").lowercase().ifEmpty { "any" }
        val year = req.dbl("year")?.toInt()
        when {
            refToken(reference).length < 3 -> return@route fail(400, "Enter a reference of at least 3 letters or digits")
            condition !in setOf("new", "used", "any") -> return@route fail(400, "Condition must be new, used or any")
            year != null && year !in 1900..2100 -> return@route fail(400, "Year must be between 1900 and 2100")
        }
        val comment = req.str("comment")?.trim()?.take(500)?.ifEmpty { null }
        val known = offers.firstOrNull { refToken(it["reference"]) == refToken(reference) }
        val row = linkedMapOf<String, Any?>(
            "id" to nextId("req"), "dealerId" to req.uid, "reference" to reference, "brand" to known?.get("brand"),
            "collection" to known?.get("collection"), "condition" to condition.takeIf { it != "any" }, "year" to year, "comment" to comment,
            "origin" to "dealer_manual", "offerType" to "request", "createdAt" to now(),
            "text" to listOfNotNull("WTB $reference", condition.takeIf { it != "any" }, year?.toString(), comment).joinToString(" "),
        )
        table("requests") += row
        ok(mapOf("success" to true, "message" to "Request created", "data" to mapOf(
            "id" to row["id"], "requestOrigin" to "dealer_manual", "reference" to reference, "condition" to condition, "year" to year, "comment" to comment,
        )))
    }

    // A catalogue photo, for a caller with a valid session (the app's photo loader sends its own);
    // the cache headers say how long it stays fresh.
    route("GET", "media/catalog/{file}") { req ->
        val (token, size) = Regex("^([A-Z0-9]+)(-thumb|-full)?\\.png$").matchEntire(req.params["file"].orEmpty())?.destructured
            ?.takeIf { (token) -> inCatalogue(token) } ?: return@route notFound("Photo")
        val width = when (size) { "-thumb" -> 96; "-full" -> 480; else -> 240 }
        Reply(200, catalogPhoto(token, width), "image/png", mapOf("Cache-Control" to "private, max-age=86400"))
    }

    route("POST", "api/sale-offers/{id}/mismatch", perm = "offers:view") { req ->
        val offer = offers.firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Offer")
        val marks = table("mismatches")
        val existing = marks.firstOrNull { it["offerId"] == offer["id"] && it["userId"] == req.uid }
        val mark = existing ?: linkedMapOf<String, Any?>(
            "id" to nextId("mm"), "offerId" to offer["id"], "userId" to req.uid, "source" to (req.str("source") ?: "android"), "reportedAt" to now(),
        ).also { marks += it }
        ok(mapOf(
            "success" to true, "message" to if (existing != null) "Mismatch already marked" else "Mismatch marked",
            "data" to mapOf("reportId" to mark["id"], "alreadyReported" to (existing != null), "reportCount" to marks.count { it["offerId"] == offer["id"] }),
        ))
    }

    route("POST", "api/dealer-reports") { req ->
        val listingId = req.text("listingId")
        val kind = req.text("listingKind").lowercase()
        val listing = when (kind) {
            "offer", "sale_offer" -> offers
            "request", "search_offer" -> table("requests")
            "message", "search_message" -> messages
            else -> return@route fail(400, "Unknown listing kind")
        }.firstOrNull { it["id"] == listingId } ?: return@route notFound("Listing")
        val reason = req.text("reason")
        if (reason !in setOf("misleading", "spam", "abuse", "fraud", "other")) return@route fail(400, "Choose a reason for the report")
        if (listing["dealerId"] == req.uid) return@route fail(400, "You cannot report your own listing")
        val reports = table("dealerReports")
        val already = reports.any { it["listingId"] == listingId && it["reporterId"] == req.uid }
        if (!already) reports += linkedMapOf(
            "id" to nextId("report"), "listingId" to listingId, "listingKind" to kind, "dealerId" to listing["dealerId"], "reporterId" to req.uid,
            "reason" to reason, "comment" to req.text("comment").take(1000), "createdAt" to now(),
        )
        okData(mapOf("alreadyReported" to already))
    }
}

/** A listing of any feed by id (for reports and mismatches). */
fun StandInServer.listing(id: Any?): Row? = sequenceOf(offers, table("requests"), messages).flatten().firstOrNull { it["id"] == id }
