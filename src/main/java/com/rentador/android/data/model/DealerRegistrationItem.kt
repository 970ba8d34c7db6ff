/*
 * Immutable record of one dealer registration, grouping account, dealer contact, company licence
 * verification, account status, presence, subscription, seat allowance, WhatsApp channels, licence
 * file flags and referral details; being a data class, it gets value equality and copy().
 */
package com.rentador.android.data.model

/**
 * Statuses and timestamps are plain strings with no checks here; omitted defaulted fields become
 * one seat, scan status "pending", no channels, offline, and a no-argument referral view.
 */
data class DealerRegistrationItem(
    val id: String,
    val username: String,
    val email: String,
    val isActive: Boolean,
    val createdAt: String?,
    val dealerName: String,
    val dealerJid: String,
    val dealerPhone: String,
    val whatsappLinkStatus: String? = null,
    val companyName: String,
    val licenseNumber: String,
    val companyAddress: String,
    val verificationStatus: String,
    val verificationNotes: String?,
    val submittedAt: String?,
    val verifiedAt: String?,
    val verifiedByUserId: String?,
    val accountStatus: String? = null,
    val accountStatusNotes: String? = null,
    val accountStatusUpdatedAt: String? = null,
    val accountStatusUpdatedByUserId: String? = null,
    val isOnline: Boolean = false,
    val lastSeenAt: String? = null,
    val subscriptionExpiresAt: String?,
    val subscriptionStatus: String,
    val subscriptionDaysLeft: Int? = null,
    val allowedSeats: Int = 1,
    val allowedSeatsSource: String? = null,
    val whatsappChannels: List<DealerWhatsappChannelItem> = emptyList(),
    val hasLicenseFile: Boolean,
    val hasLicensePreview: Boolean = false,
    val licenseScanStatus: String = "pending",
    val licenseScanResult: String? = null,
    val referral: DealerRegistrationReferralView = DealerRegistrationReferralView(),
)
