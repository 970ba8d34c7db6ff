/*
 * Extension rules on ModeratorDealer: one gates account-status actions, the other validates a
 * profile edit into a minimal request or null.
 */
package com.rentador.android.data.model

/**
 * True only for approved dealers whose current status has its action allowed: active needs
 * canSuspend, suspended needs canReinstate; other statuses give false.
 */
fun ModeratorDealer.canChangeAccountStatus(): Boolean =
    verificationStatus == "approved" && (
        (accountStatus == "active" && canSuspend) ||
            (accountStatus == "suspended" && canReinstate)
        )

/**
 * Builds a request holding only the trimmed fields that differ from the current profile.
 * Returns null when nothing changed or a changed field or the reason has an invalid length.
 */
fun ModeratorDealer.profileChanges(
    name: String,
    company: String,
    address: String,
    license: String,
    reason: String,
): ModeratorProfileRequest? {
    // A field stays non-null only if its trimmed value differs from the trimmed current value, so
    // padding alone is no change.
    val normalizedName = name.trim().takeIf { it != dealerName.trim() }
    val normalizedCompany = company.trim().takeIf { it != companyName.trim() }
    val normalizedAddress = address.trim().takeIf { it != companyAddress.trim() }
    val normalizedLicense = license.trim().takeIf { it != licenseNumber.trim() }
    val normalizedReason = reason.trim()
    if (normalizedReason.length !in 3..500 || 
        listOf(normalizedName, normalizedCompany, normalizedAddress, normalizedLicense).all { it == null }) return null
    // Bounds are half-open: a 120-character name passes, 121 fails; unchanged null fields skip
    // these checks.
    if ((normalizedName != null && normalizedName.length !in 2..<121) ||
        (normalizedCompany != null && normalizedCompany.length !in 2..<121) ||
        (normalizedAddress != null && normalizedAddress.length !in 5..<241) ||
        (normalizedLicense != null && normalizedLicense.length !in 2..<81)
    ) return null
    return ModeratorProfileRequest(
        dealerName = normalizedName,
        companyName = normalizedCompany,
        companyAddress = normalizedAddress,
        licenseNumber = normalizedLicense,
        reason = normalizedReason,
    )
}
