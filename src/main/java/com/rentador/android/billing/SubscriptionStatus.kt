/*
 * Parses subscription date strings and turns a BillingSubscription's status and end date into a
 * display status.
 */
package com.rentador.android.billing

import com.rentador.android.data.model.BillingSubscription
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Tries a full ISO instant first, then a date-only value taken at the start of that day in zone;
 * null or unparseable input gives null.
 */
fun subscriptionDate(value: String?, zone: ZoneId = ZoneId.systemDefault()): Instant? =
    runCatching { Instant.parse(value) }
        .recoverCatching { LocalDate.parse(value).atStartOfDay(zone).toInstant() }
        .getOrNull()

/**
 * Falls back to the raw string when it cannot be parsed.
 */
fun subscriptionDateLabel(raw: String, locale: Locale, zone: ZoneId = ZoneId.systemDefault()): String {
    val instant = subscriptionDate(raw, zone)
    val date: ZonedDateTime? = instant?.atZone(zone)
    return date
        ?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
        ?: raw
}

fun BillingSubscription.displayStatus(now: Instant = Instant.now()): String {
    // expiresAt takes precedence over currentPeriodEnd.
    val endDate = expiresAt ?: currentPeriodEnd
    val parsedEndDate = subscriptionDate(endDate)
    // True only when an end date parsed and is not after now; an end exactly equal to now counts
    // as expired, while a missing or unparseable date never does.
    val isExpired = parsedEndDate?.isAfter(now) == false
    // Order matters: "past_due" and "processing" pass through whatever the date. "canceled" with a
    // future end shows "active", while "canceled" with no parseable date gives "expired". An
    // elapsed date makes any other status "expired".
    return when {
        status == "past_due" ||
            status == "processing" -> status
        status == "trial" && !isExpired -> "trial"
        (status == "active" ||
            (status == "canceled" && parsedEndDate != null)) && !isExpired -> "active"
        status in listOf("canceled", "cancelled", "blocked", "expired") ||
            isExpired -> "expired"
        else -> "inactive"
    }
}
