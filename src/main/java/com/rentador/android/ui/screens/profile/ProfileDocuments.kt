package com.rentador.android.ui.screens.profile

/**
 * One titled block of a document shown by EditorialScreenContent.
 */
internal data class EditorialSection(
    val title: String,
    val body: String,
)

/**
 * This title is also the label of the About row that opens this document in place.
 */
internal val privacyPolicy = "Privacy policy (summary)"

/**
 * This line is shown verbatim under the title; nothing reads a date out of it.
 */
internal val privacyPolicyLastUpdated = "Last updated: 17 December 2026"

/**
 * There are seven sections, shown in this order. Each body joins its pieces with +, and every
 * piece but the last ends in a space, so words do not run together; keep that when editing.
 */
internal val privacyPolicySections = listOf(
    EditorialSection(
        title = "What this app is",
        body = "This app is a marketplace for registered dealers. Dealers sign in, browse and search " +
            "offers from other dealers, post requests, and pay for a subscription that gives access " +
            "to the marketplace.",
    ),
    EditorialSection(
        title = "What we collect",
        body = "Account details you give us: name, company name, email address, phone number and the " +
            "licence document sent with your dealer application. Activity in the app: searches, " +
            "offers you mark or report, requests you create and your notification settings. Payment " +
            "records: plan, amount, status and dates. Card numbers are handled by the card payment " +
            "provider and never reach us. For USDT payments we keep the invoice address, the amount " +
            "and the transaction hash.",
    ),
    EditorialSection(
        title = "How we use it",
        body = "To run your account and review dealer applications, to show offers and requests, to " +
            "send the notifications you asked for, to take and record subscription payments, to " +
            "answer support requests, and to keep the service safe, for example by finding abuse " +
            "and fixing errors. Error reports sent by the app hold technical details only.",
    ),
    EditorialSection(
        title = "Who we share it with",
        body = "Other dealers see the company name and contact details you publish with your offers. " +
            "Payment providers receive what they need to take a payment. Hosting and messaging " +
            "providers process data for us under contract. We do not sell personal data.",
    ),
    EditorialSection(
        title = "How long we keep it",
        body = "Account data is kept while your account is open. When you ask to delete your account, " +
            "it is removed after the waiting period shown in the app, except payment records that " +
            "the law requires us to keep.",
    ),
    EditorialSection(
        title = "Your choices",
        body = "You can see your details in the profile, change the app language and notification " +
            "settings, and ask for a copy of your data or for its deletion from the profile or " +
            "through support.",
    ),
    EditorialSection(
        title = "Contact",
        body = "For questions about privacy, write to the support address shown in the profile.",
    ),
)

/**
 * This title doubles as the label of the About row for the terms.
 */
internal val termsAndConditions = "Terms and conditions"

/**
 * The "Changes" section below points to "the date above", which depends on this line being drawn
 * before the sections.
 */
internal val profileTermsLastUpdated = "Last updated: 17 December 2026"

/**
 * There are six sections, in display order, with bodies joined the same way as in the privacy
 * summary.
 */
internal val profileTermsSections = listOf(
    EditorialSection(
        title = "Who can use the app",
        body = "The app is for registered dealers and their staff. Your account is personal: keep your " +
            "password secret and tell support if you think someone else has used it.",
    ),
    EditorialSection(
        title = "Offers and requests",
        body = "Dealers are responsible for the offers and requests they publish. Listings must be " +
            "accurate and lawful. We may hide listings or suspend accounts that break these terms " +
            "or receive confirmed reports.",
    ),
    EditorialSection(
        title = "Subscription and payment",
        body = "Access to the marketplace needs an active subscription. Prices and periods are shown " +
            "before you pay. Card payments renew until you cancel them in the billing portal. A USDT " +
            "payment covers one period and is renewed by hand. A subscription counts as paid only " +
            "once the payment is confirmed.",
    ),
    EditorialSection(
        title = "Deals between dealers",
        body = "The app brings dealers together. Deals are made directly between dealers, who check " +
            "the goods, the price and the other party themselves. We are not a party to those deals.",
    ),
    EditorialSection(
        title = "Closing your account",
        body = "You can ask to delete your account at any time from the profile. We may close accounts " +
            "that break these terms. Fees paid for a running period are not refunded unless the law " +
            "requires it.",
    ),
    EditorialSection(
        title = "Changes",
        body = "We may update these terms. The date above shows the current version. Using the app " +
            "after a change means you accept the new version.",
    ),
)

internal val copyrightNotice = "Copyright notice"

/**
 * Like the other last-updated lines, it is displayed verbatim under the title.
 */
internal val copyrightNoticeLastUpdated = "Last updated: 17 December 2026"

/**
 * There are three sections. The last one directs readers to report a listing from the offer or
 * through support.
 */
internal val copyrightNoticeSections = listOf(
    EditorialSection(
        title = "Ownership",
        body = "The app, its design and its text are protected by copyright. All rights are reserved.",
    ),
    EditorialSection(
        title = "Listings and photos",
        body = "Offers, photos and descriptions belong to the dealers who publish them. By publishing " +
            "them, a dealer allows them to be shown to other dealers in the app.",
    ),
    EditorialSection(
        title = "Reporting misuse",
        body = "If you believe a listing uses your material without permission, report it from the " +
            "offer or write to support with a link to the listing.",
    ),
)
