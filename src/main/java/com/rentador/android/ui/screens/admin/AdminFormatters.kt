package com.rentador.android.ui.screens.admin

import android.net.Uri
import com.rentador.android.data.model.AdminDealerAccessLeadItem
import com.rentador.android.data.model.AdminReferralTierRule
import com.rentador.android.data.network.ApiConfig
import com.rentador.android.util.normalizePhoneDigits
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Grouped counts and amounts in the device locale, e.g. 12345 shows as "12,345" in English.
 */
internal val numberFormatter: NumberFormat = NumberFormat.getNumberInstance()

private val moneyFormatter: NumberFormat = NumberFormat.getNumberInstance().apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
}

private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** Two fixed decimals with grouping, e.g. 1234.5 gives "1,234.50". */
internal fun Double.formatAdminMoneyAmount(): String = moneyFormatter.format(this)

@JvmName("formatAdminMoneyAmountOf")
internal fun formatAdminMoneyAmount(value: Double): String = value.formatAdminMoneyAmount()

/**
 * Turns a typed date into yyyy-MM-dd. ISO dates and timestamps keep their date part, and
 * day-first dates such as 31.12.2026 or 31/12/2026 are reordered. Blank input gives "", and text
 * that is no date is returned trimmed, so the server can report it.
 */
internal fun normalizeIsoDate(value: String): String {
    val trimmed = value.trim()
    if (trimmed.isEmpty()) return ""
    runCatching { return LocalDate.parse(trimmed.take(10)).toString() }
    val parts = trimmed.split('.', '/', '-').map { it.trim() }
    if (parts.size == 3 && parts.all { part -> part.isNotEmpty() && part.all(Char::isDigit) }) {
        val (first, second, third) = parts
        runCatching {
            return if (first.length == 4) {
                LocalDate.of(first.toInt(), second.toInt(), third.toInt()).toString()
            } else {
                LocalDate.of(third.toInt(), second.toInt(), first.toInt()).toString()
            }
        }
    }
    return trimmed
}

/** The stored dealer phone as "+" and its digits, ready to edit; "" when it holds no digits. */
internal fun formatDealerPhoneForAdminEdit(phone: String): String =
    normalizePhoneDigits(phone)?.let { "+$it" } ?: ""

/**
 * A server timestamp in local time as "yyyy-MM-dd HH:mm". Text that is not a timestamp is shown
 * with its T replaced and cut to minutes.
 */
internal fun String.formatAnalyticsDateTime(): String {
    val zone = ZoneId.systemDefault()
    val local = runCatching { OffsetDateTime.parse(this).atZoneSameInstant(zone).toLocalDateTime() }
        .recoverCatching { Instant.parse(this).atZone(zone).toLocalDateTime() }
        .recoverCatching { LocalDateTime.parse(this) }
        .getOrNull()
    return local?.format(dateTimeFormatter) ?: replace('T', ' ').take(16)
}

/** "1–4" for a closed tier and "5+" for the open last one. */
internal fun AdminReferralTierRule.formatReferralTierRange(): String =
    maxActivePaidReferrals?.let { "$minActivePaidReferrals–$it" } ?: "$minActivePaidReferrals+"

/** The web registration link that carries the lead's id, so the sign-up is tied to this lead. */
internal fun buildDealerAccessLeadRegistrationUrl(lead: AdminDealerAccessLeadItem): String =
    "${ApiConfig.BASE_URL}/register?lead=${Uri.encode(lead.leadId)}"
