/*
 * Declares the app's HTTP API as a Retrofit interface, where each suspend method describes one
 * request and its path is resolved against the base URL given when the Retrofit instance is built.
 * The configured converter turns request objects and maps into bodies, and response bodies into
 * the declared model types. Methods with a model return type resume with the parsed body on a 2xx
 * reply and throw Retrofit's HttpException otherwise. Methods returning Response<ResponseBody>
 * hand back the status, headers and raw bytes for the caller to check and close. Nullable @Query
 * arguments left null are dropped from the URL, so list calls send only the filters actually
 * given. Several admin dealer routes are declared twice under different method names with the same
 * verb and path.
 */
package com.rentador.android.data.network

import com.rentador.android.data.model.AccountDeletionAction
import com.rentador.android.data.model.AccountDeletionListResponse
import com.rentador.android.data.model.AccountDeletionPreparation
import com.rentador.android.data.model.AccountDeletionRequest
import com.rentador.android.data.model.AccountDeletionResponse
import com.rentador.android.data.model.BusinessReportResponse
import com.rentador.android.data.model.ModerationStatsResponse
import com.rentador.android.data.model.ModeratorDealerResponse
import com.rentador.android.data.model.ModeratorDealersResponse
import com.rentador.android.data.model.ModeratorProfileRequest
import com.rentador.android.data.model.ModeratorReferralDetailResponse
import com.rentador.android.data.model.ModeratorReviewRequest
import com.rentador.android.data.model.ReferenceAlertMutation
import com.rentador.android.data.model.ReferenceAlertPage
import com.rentador.android.data.model.ReferenceAlertPreferences
import com.rentador.android.data.model.ReferenceAlertPreferencesPatch
import com.rentador.android.data.model.ReferenceAlertResponse
import com.rentador.android.data.model.ReferenceAlertRule
import com.rentador.android.data.model.ReferenceAlertStatus
import com.rentador.android.data.model.ReferenceAlertStatusRequest
import com.rentador.android.data.model.ReferenceAlertSummary
import com.rentador.android.data.model.UsageReportResponse
import com.rentador.android.data.model.AdminAnalyticsDealersResponse
import com.rentador.android.data.model.AdminAnalyticsOverviewResponse
import com.rentador.android.data.model.AdminAnalyticsRetentionResponse
import com.rentador.android.data.model.AdminAnalyticsSegmentsResponse
import com.rentador.android.data.model.AdminAnalyticsSeriesResponse
import com.rentador.android.data.model.AdminBillingPlanActionResponse
import com.rentador.android.data.model.AdminBillingPlansResponse
import com.rentador.android.data.model.AdminDealerAccessLeadsResponse
import com.rentador.android.data.model.AdminReferralPayoutStatementDetailResponse
import com.rentador.android.data.model.AdminReferralPayoutStatementsResponse
import com.rentador.android.data.model.AdminReferralProgramSettingsResponse
import com.rentador.android.data.model.AdminReferralReferrerDetailResponse
import com.rentador.android.data.model.AdminReferralReferrersResponse
import com.rentador.android.data.model.AuthStatsResponse
import com.rentador.android.data.model.BillingConfigResponse
import com.rentador.android.data.model.BillingStripeCheckoutSessionResponse
import com.rentador.android.data.model.BillingStripePortalSessionResponse
import com.rentador.android.data.model.BillingSubscriptionResponse
import com.rentador.android.data.model.BillingTransactionsResponse
import com.rentador.android.data.model.BillingUsdtInvoiceResponse
import com.rentador.android.data.model.ChangePasswordResponse
import com.rentador.android.data.model.CreateDealerRequestResponse
import com.rentador.android.data.model.CreateUserResponse
import com.rentador.android.data.model.DealerAuditEventsResponse
import com.rentador.android.data.model.DealerPasswordResetResponse
import com.rentador.android.data.model.DealerRegistrationActionResponse
import com.rentador.android.data.model.DealerRegistrationResponse
import com.rentador.android.data.model.DealerRegistrationsResponse
import com.rentador.android.data.model.DealerReportRequest
import com.rentador.android.data.model.DealerReportResponse
import com.rentador.android.data.model.DealerReportsResponse
import com.rentador.android.data.model.DealerSimpleAdminActionResponse
import com.rentador.android.data.model.DealerWhatsappChannelsResponse
import com.rentador.android.data.model.DeleteUserResponse
import com.rentador.android.data.model.HealthResponse
import com.rentador.android.data.model.KnownWhatsappChannelsResponse
import com.rentador.android.data.model.LoginResponse
import com.rentador.android.data.model.LogoutResponse
import com.rentador.android.data.model.LogsResponse
import com.rentador.android.data.model.MobileErrorRequest
import com.rentador.android.data.model.MobileErrorResponse
import com.rentador.android.data.model.MobileErrorsResponse
import com.rentador.android.data.model.NotificationCampaignActionResponse
import com.rentador.android.data.model.NotificationCampaignListResponse
import com.rentador.android.data.model.NotificationCampaignPreviewResponse
import com.rentador.android.data.model.NotificationDismissResponse
import com.rentador.android.data.model.NotificationEndpointRevokeResponse
import com.rentador.android.data.model.NotificationEndpointUpsertResponse
import com.rentador.android.data.model.NotificationInboxResponse
import com.rentador.android.data.model.NotificationReadAllResponse
import com.rentador.android.data.model.NotificationReadResponse
import com.rentador.android.data.model.NotificationUnreadCountResponse
import com.rentador.android.data.model.ProfileResponse
import com.rentador.android.data.model.QRCodeResponse
import com.rentador.android.data.model.RefreshResponse
import com.rentador.android.data.model.SaleOfferMismatchMarkResponse
import com.rentador.android.data.model.SaleOfferMismatchesResponse
import com.rentador.android.data.model.SaleOfferSuggestionsResponse
import com.rentador.android.data.model.SaleOffersResponse
import com.rentador.android.data.model.SearchMessagesResponse
import com.rentador.android.data.model.SearchOffersResponse
import com.rentador.android.data.model.StatsResponse
import com.rentador.android.data.model.StoreBillingConfigResponse
import com.rentador.android.data.model.StorePurchaseIntentResponse
import com.rentador.android.data.model.StorePurchaseResponse
import com.rentador.android.data.model.SystemMetricsResponse
import com.rentador.android.data.model.UpdateUserResponse
import com.rentador.android.data.model.UsersResponse
import com.rentador.android.data.model.WhatsAppConnectResponse
import com.rentador.android.data.model.WhatsAppStatusResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit.create builds the implementation at runtime from these annotations, so a wrong verb,
 * path or parameter name shows up only as a failed request or a startup error, never as a compile
 * error. Kotlin default values below are filled in by the caller before the generated proxy sees
 * the call, so every defaulted limit or offset is sent explicitly.
 */
interface ApiService {

    // ===== Health & Status =====

    @GET("health")
    suspend fun getHealth(): HealthResponse

    /**
     * Both this and getHealth sit at the base URL root with no api/ prefix, unlike almost every
     * other route here.
     */
    @GET("stats")
    suspend fun getStats(): StatsResponse

    @GET("api/system-metrics")
    suspend fun getSystemMetrics(): SystemMetricsResponse

    /**
     * Paged by offset, so the caller advances by the page size. With the default limit of 50, the
     * third page is offset 100. Level is always sent, and "all" is the default filter value.
     */
    @GET("api/logs")
    suspend fun getLogs(
        @Query("level") level: String = "all",
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): LogsResponse

    // ===== WhatsApp =====

    @GET("whatsapp/status")
    suspend fun getWhatsAppStatus(): WhatsAppStatusResponse

    /**
     * Fetches the QR payload used for linking. The interface holds no state about whether
     * connectWhatsApp was called first, so ordering is up to the caller.
     */
    @GET("whatsapp/qr")
    suspend fun getQRCode(): QRCodeResponse

    /**
     * Connect and disconnect both take no body and share one response type, so callers tell the
     * outcomes apart only by the fields of that response.
     */
    @POST("whatsapp/connect")
    suspend fun connectWhatsApp(): WhatsAppConnectResponse

    @POST("whatsapp/disconnect")
    suspend fun disconnectWhatsApp(): WhatsAppConnectResponse

    /**
     * The limit default of 200 is larger than on most lists here. A null search is omitted, which
     * leaves the query without a search filter.
     */
    @GET("api/admin/whatsapp/channels/known")
    suspend fun getAdminKnownWhatsappChannels(
        @Query("limit") limit: Int = 200,
        @Query("search") search: String? = null
    ): KnownWhatsappChannelsResponse

    // ===== Authentication =====

    @Headers("X-Auth-Response-Mode: token")
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * The same static X-Auth-Response-Mode header is attached to login, refresh and
     * change-password only. Logout and every other call go out without it unless an interceptor
     * adds something.
     */
    @Headers("X-Auth-Response-Mode: token")
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshRequest): RefreshResponse

    /**
     * Sends no body. Any credential has to travel in headers added elsewhere in the client stack.
     */
    @POST("api/auth/logout")
    suspend fun logout(): LogoutResponse

    /**
     * Registration and license resubmission share DealerRegistrationResponse, so UI code handling
     * the result can be reused for both.
     */
    @POST("api/auth/dealer/register")
    suspend fun registerDealer(@Body request: DealerRegistrationRequest): DealerRegistrationResponse

    @POST("api/auth/dealer/resubmit")
    suspend fun resubmitDealerLicense(@Body request: DealerLicenseResubmissionRequest): DealerRegistrationResponse

    /**
     * The default empty map is serialized as an empty JSON object rather than no body. Because the
     * return is Response<ResponseBody>, a non-2xx status does not throw: the caller must check
     * isSuccessful and close the body to release the connection.
     */
    @POST("api/auth/web-session")
    suspend fun createWebSession(@Body body: Map<String, String> = emptyMap()): Response<okhttp3.ResponseBody>

    /**
     * The user's own deletion request. Reading, requesting and cancelling all return
     * AccountDeletionResponse, so the screen can redraw from whichever call ran last.
     */
    @GET("api/account-deletion")
    suspend fun getAccountDeletion(): AccountDeletionResponse

    @POST("api/account-deletion")
    suspend fun requestAccountDeletion(@Body body: AccountDeletionRequest): AccountDeletionResponse

    @POST("api/account-deletion/cancel")
    suspend fun cancelAccountDeletion(@Body body: AccountDeletionAction): AccountDeletionResponse

    /**
     * Takes only an offset with no limit parameter, so the page size is whatever the server
     * chooses.
     */
    @GET("api/admin/account-deletions")
    suspend fun getAccountDeletions(@Query("offset") offset: Int = 0): AccountDeletionListResponse

    /**
     * The action is a free string placed in the path, and Retrofit percent-encodes it as a single
     * segment. A value containing "/" therefore cannot reach a deeper route. If no body is passed,
     * a default-constructed AccountDeletionAction is sent.
     */
    @POST("api/admin/account-deletions/{userId}/{requestId}/{action}")
    suspend fun processAccountDeletion(
        @Path("userId") userId: String,
        @Path("requestId") requestId: String,
        @Path("action") action: String,
        @Body body: AccountDeletionAction = AccountDeletionAction()
    ): AccountDeletionResponse

    /**
     * Same verb and path shape as processAccountDeletion with action set to "preparation". This
     * method is the one that carries a typed AccountDeletionPreparation body instead of an
     * AccountDeletionAction.
     */
    @POST("api/admin/account-deletions/{userId}/{requestId}/preparation")
    suspend fun prepareAccountDeletion(
        @Path("userId") userId: String,
        @Path("requestId") requestId: String,
        @Body request: AccountDeletionPreparation
    ): AccountDeletionResponse

    @GET("api/auth/profile")
    suspend fun getProfile(): ProfileResponse

    /**
     * Same GET path as getAdminDealers below, without the lastSeen filter. Status defaults to
     * "all", and a null search is left off the URL.
     */
    @GET("api/admin/dealers")
    suspend fun getDealerRegistrations(
        @Query("status") status: String = "all",
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): DealerRegistrationsResponse

    /**
     * Hits the same PATCH path as reviewAdminDealerVerification, with the same request and
     * response types; only the path variable name differs.
     */
    @PATCH("api/admin/dealers/{userId}/verification")
    suspend fun reviewDealerRegistration(
        @Path("userId") userId: String,
        @Body request: DealerReviewRequest
    ): DealerRegistrationActionResponse

    /**
     * Same verb and path as updateAdminDealerSubscription further down.
     */
    @PATCH("api/admin/dealers/{userId}/subscription")
    suspend fun updateDealerSubscription(
        @Path("userId") userId: String,
        @Body request: DealerSubscriptionRequest
    ): DealerRegistrationActionResponse

    @GET("api/admin/dealers/{userId}/license")
    @Streaming
    suspend fun downloadDealerLicense(@Path("userId") userId: String): Response<okhttp3.ResponseBody>

    /**
     * By default this includes inactive accounts and asks for the "staff" scope. Both values are
     * always sent, because neither parameter is nullable.
     */
    @GET("api/admin/users")
    suspend fun getUsers(
        @Query("includeInactive") includeInactive: Boolean = true,
        @Query("scope") scope: String = "staff"
    ): UsersResponse

    @GET("api/admin/users/stats")
    suspend fun getAuthStats(): AuthStatsResponse

    // ===== User Management =====

    @POST("api/admin/users")
    suspend fun createUser(@Body request: CreateUserRequest): CreateUserResponse

    /**
     * Uses PUT, so the request object is sent as the user's new state, while dealer profile edits
     * elsewhere use PATCH.
     */
    @PUT("api/admin/users/{userId}")
    suspend fun updateUser(
        @Path("userId") userId: String,
        @Body request: UpdateUserRequest
    ): UpdateUserResponse

    @DELETE("api/admin/users/{userId}")
    suspend fun deleteUser(@Path("userId") userId: String): DeleteUserResponse

    /**
     * Carries the token response-mode header like login and refresh, so its response can be
     * handled the same way those are.
     */
    @Headers("X-Auth-Response-Mode: token")
    @POST("api/auth/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): ChangePasswordResponse

    /**
     * A null dealerKey omits the filter. Pages are 25 rows by offset, so the second page is offset
     * 25.
     */
    @GET("api/admin/dealer-reports")
    suspend fun getDealerReports(
        @Query("dealerKey") dealerKey: String? = null,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0
    ): DealerReportsResponse

    /**
     * Non-admin route used to file a report. Its admin counterpart getDealerReports reads from
     * api/admin/dealer-reports.
     */
    @POST("api/dealer-reports")
    suspend fun reportDealer(@Body report: DealerReportRequest): DealerReportResponse

    /**
     * Adds the optional lastSeen filter to the same endpoint as getDealerRegistrations. A null
     * value is dropped, so with no extra arguments both methods send identical queries.
     */
    @GET("api/admin/dealers")
    suspend fun getAdminDealers(
        @Query("status") status: String = "all",
        @Query("search") search: String? = null,
        @Query("lastSeen") lastSeen: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): DealerRegistrationsResponse

    /**
     * Returns the single-dealer action response type rather than a list entry, the same shape the
     * admin dealer mutations below return.
     */
    @GET("api/admin/dealers/{dealerId}")
    suspend fun getAdminDealerById(@Path("dealerId") dealerId: String): DealerRegistrationActionResponse

    @GET("api/admin/dealer-access-leads")
    suspend fun getAdminDealerAccessLeads(
        @Query("status") status: String = "all",
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): AdminDealerAccessLeadsResponse

    /**
     * Shares DealerAccountStatusRequest with updateModeratorDealerStatus; only the route prefix
     * and the response type differ.
     */
    @PATCH("api/admin/dealers/{dealerId}/account-status")
    suspend fun updateAdminDealerAccountStatus(
        @Path("dealerId") dealerId: String,
        @Body request: DealerAccountStatusRequest
    ): DealerRegistrationActionResponse

    @PATCH("api/admin/dealers/{dealerId}/profile")
    suspend fun updateAdminDealerProfile(
        @Path("dealerId") dealerId: String,
        @Body request: DealerProfileUpdateRequest
    ): DealerRegistrationActionResponse

    /**
     * Uses POST under a password/reset sub-path and returns its own DealerPasswordResetResponse,
     * unlike the PATCH profile and status edits.
     */
    @POST("api/admin/dealers/{dealerId}/password/reset")
    suspend fun resetAdminDealerPassword(
        @Path("dealerId") dealerId: String,
        @Body request: DealerPasswordResetRequest
    ): DealerPasswordResetResponse

    @PATCH("api/admin/dealers/{dealerId}/verification")
    suspend fun reviewAdminDealerVerification(
        @Path("dealerId") dealerId: String,
        @Body request: DealerReviewRequest
    ): DealerRegistrationActionResponse

    @PATCH("api/admin/dealers/{dealerId}/subscription")
    suspend fun updateAdminDealerSubscription(
        @Path("dealerId") dealerId: String,
        @Body request: DealerSubscriptionRequest
    ): DealerRegistrationActionResponse

    /**
     * Returns the simple admin action response, not the dealer record, so the caller must refetch
     * the dealer if it needs updated data.
     */
    @POST("api/admin/dealers/{dealerId}/sessions/revoke")
    suspend fun revokeAdminDealerSessions(
        @Path("dealerId") dealerId: String,
        @Body request: DealerSessionsRevokeRequest
    ): DealerSimpleAdminActionResponse

    /**
     * Paged by offset with a default of 50 events per page, for example offset 50 for the second
     * page.
     */
    @GET("api/admin/dealers/{dealerId}/audit-events")
    suspend fun getAdminDealerAuditEvents(
        @Path("dealerId") dealerId: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): DealerAuditEventsResponse

    /**
     * Streams like downloadDealerLicense on the same path. A null revision is omitted from the
     * query.
     */
    @GET("api/admin/dealers/{dealerId}/license")
    @Streaming
    suspend fun downloadAdminDealerLicense(
        @Path("dealerId") dealerId: String,
        @Query("revision") revision: String? = null
    ): Response<okhttp3.ResponseBody>

    @GET("api/admin/dealers/{dealerId}/channels")
    suspend fun getAdminDealerWhatsappChannels(@Path("dealerId") dealerId: String): DealerWhatsappChannelsResponse

    /**
     * POST to the collection path is used to add or update a channel. It returns the updated
     * dealer response rather than a channel list.
     */
    @POST("api/admin/dealers/{dealerId}/channels")
    suspend fun upsertAdminDealerWhatsappChannel(
        @Path("dealerId") dealerId: String,
        @Body request: DealerWhatsappChannelUpsertRequest
    ): DealerRegistrationActionResponse

    /**
     * channelJid is percent-encoded by Retrofit as one path segment, so the caller passes the raw
     * identifier and must not encode it again.
     */
    @PATCH("api/admin/dealers/{dealerId}/channels/{channelJid}")
    suspend fun patchAdminDealerWhatsappChannel(
        @Path("dealerId") dealerId: String,
        @Path("channelJid") channelJid: String,
        @Body request: DealerWhatsappChannelPatchRequest
    ): DealerRegistrationActionResponse

    @HTTP(method = "DELETE", path = "api/admin/dealers/{dealerId}/channels/{channelJid}", hasBody = true)
    suspend fun removeAdminDealerWhatsappChannel(
        @Path("dealerId") dealerId: String,
        @Path("channelJid") channelJid: String,
        @Body request: DealerWhatsappChannelRemoveRequest
    ): DealerRegistrationActionResponse

    @GET("api/moderation/stats")
    suspend fun getModerationStats(): ModerationStatsResponse

    /**
     * Every filter beyond status, limit and offset is nullable and omitted when null. from and to
     * are plain strings, so their format is whatever the caller builds. The default page size is
     * 25.
     */
    @GET("api/moderation/dealers")
    suspend fun getModeratorDealers(
        @Query("status") status: String = "all",
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0,
        @Query("filter") filter: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("snapshotId") snapshotId: String? = null
    ): ModeratorDealersResponse

    /**
     * The moderation review is a POST to a review sub-path, while the admin verification review is
     * a PATCH. The two flows cannot share call code, even though both review a dealer.
     */
    @POST("api/moderation/dealers/{dealerId}/review")
    suspend fun reviewModeratorDealer(
        @Path("dealerId") dealerId: String,
        @Body request: ModeratorReviewRequest
    ): ModeratorDealerResponse

    @PATCH("api/moderation/dealers/{dealerId}/profile")
    suspend fun updateModeratorDealerProfile(
        @Path("dealerId") dealerId: String,
        @Body request: ModeratorProfileRequest
    ): ModeratorDealerResponse

    /**
     * Takes the same request body as updateAdminDealerAccountStatus but returns
     * ModeratorDealerResponse.
     */
    @PATCH("api/moderation/dealers/{dealerId}/account-status")
    suspend fun updateModeratorDealerStatus(
        @Path("dealerId") dealerId: String,
        @Body request: DealerAccountStatusRequest
    ): ModeratorDealerResponse

    /**
     * Dealers that have an own referral code, each with its referral counts.
     */
    @GET("api/moderation/referrals")
    suspend fun getModeratorReferrals(
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0
    ): ModeratorDealersResponse

    /**
     * Pages the referrals of one dealer by offset with 25 rows per page. It uses its own detail
     * response type, unlike the list above it.
     */
    @GET("api/moderation/referrals/{dealerId}")
    suspend fun getModeratorReferralDetail(
        @Path("dealerId") dealerId: String,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0
    ): ModeratorReferralDetailResponse

    @POST("api/dealer/requests")
    suspend fun createDealerRequest(@Body request: CreateDealerRequestRequest): CreateDealerRequestResponse

    @GET("api/billing/subscription")
    suspend fun getBillingSubscription(): BillingSubscriptionResponse

    @GET("api/billing/config")
    suspend fun getBillingConfig(): BillingConfigResponse

    /**
     * Defaults to including inactive plans, so the admin screen sees plans that
     * setAdminBillingPlanStatus has switched off.
     */
    @GET("api/admin/billing/plans")
    suspend fun getAdminBillingPlans(
        @Query("includeInactive") includeInactive: Boolean = true
    ): AdminBillingPlansResponse

    /**
     * PUT keyed by planCode in the path, so the same call is used to create a plan or replace it.
     * planCode is encoded as one path segment.
     */
    @PUT("api/admin/billing/plans/{planCode}")
    suspend fun upsertAdminBillingPlan(
        @Path("planCode") planCode: String,
        @Body request: AdminBillingPlanUpsertRequest
    ): AdminBillingPlanActionResponse

    /**
     * Changes only the status through its own request type and returns the same action response as
     * the upsert.
     */
    @PATCH("api/admin/billing/plans/{planCode}/status")
    suspend fun setAdminBillingPlanStatus(
        @Path("planCode") planCode: String,
        @Body request: AdminBillingPlanStatusRequest
    ): AdminBillingPlanActionResponse

    /**
     * Default page of 10 by offset, for example offset 20 for the third page.
     */
    @GET("api/billing/transactions")
    suspend fun getBillingTransactions(
        @Query("limit") limit: Int = 10,
        @Query("offset") offset: Int = 0
    ): BillingTransactionsResponse

    /**
     * Create and cancel both return BillingUsdtInvoiceResponse. Cancel takes no body, and the
     * invoice is identified solely by its path segment.
     */
    @POST("api/billing/usdt/invoices")
    suspend fun createUsdtInvoice(@Body request: BillingUsdtInvoiceRequest): BillingUsdtInvoiceResponse

    @POST("api/billing/usdt/invoices/{invoiceId}/cancel")
    suspend fun cancelUsdtInvoice(@Path("invoiceId") invoiceId: String): BillingUsdtInvoiceResponse

    @POST("api/billing/stripe/checkout-session")
    suspend fun createStripeCheckoutSession(
        @Body request: BillingStripeCheckoutSessionRequest
    ): BillingStripeCheckoutSessionResponse

    /**
     * A default-constructed request is sent when the caller passes none, so the body is never
     * absent.
     */
    @POST("api/billing/stripe/portal-session")
    suspend fun createStripePortalSession(
        @Body request: BillingStripePortalSessionRequest = BillingStripePortalSessionRequest()
    ): BillingStripePortalSessionResponse

    /**
     * The store name google_play is fixed in the path here and in confirmStorePurchase, so these
     * calls cannot ask about another store.
     */
    @GET("api/billing/store/config/google_play")
    suspend fun getStoreBillingConfig(): StoreBillingConfigResponse

    /**
     * The body is an untyped Map<String, String>, so key names and required fields are not checked
     * at compile time. A misspelled key only shows up as a server-side failure.
     */
    @POST("api/billing/store/intent")
    suspend fun createStorePurchaseIntent(@Body body: Map<String, String>): StorePurchaseIntentResponse

    /**
     * Also sends a free-form string map. It shares nothing with createStorePurchaseIntent at the
     * interface level, so any link between the two calls must come from the values the caller puts
     * in both maps.
     */
    @POST("api/billing/store/confirm/google_play")
    suspend fun confirmStorePurchase(@Body body: Map<String, String>): StorePurchaseResponse

    /**
     * Paged by a cursor string instead of an offset. Passing null leaves the cursor off, and each
     * nullable filter is likewise dropped when null. The default page size is 20.
     */
    @GET("api/search-messages")
    suspend fun getSearchMessages(
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("countryCode") countryCode: String? = null,
        @Query("countryRegion") countryRegion: String? = null,
        @Query("requestOrigin") requestOrigin: String? = null,
        @Query("dealerJid") dealerJid: String? = null,
        @Query("dealerPhone") dealerPhone: String? = null,
        @Query("cursor") cursor: String? = null
    ): SearchMessagesResponse

    /**
     * Has the same filters and cursor paging as getSearchMessages, plus the optional reference and
     * offerType.
     */
    @GET("api/search-offers")
    suspend fun getSearchOffers(
        @Query("search") search: String? = null,
        @Query("reference") reference: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("countryCode") countryCode: String? = null,
        @Query("countryRegion") countryRegion: String? = null,
        @Query("requestOrigin") requestOrigin: String? = null,
        @Query("dealerJid") dealerJid: String? = null,
        @Query("dealerPhone") dealerPhone: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("offerType") offerType: String? = null
    ): SearchOffersResponse

    /**
     * Query values are converted with their toString form: month 3 is sent as "3", and minPrice
     * 1500.0 as "1500.0", not "1500". Year is a String rather than an Int, so any text can be
     * sent. Paging is by cursor with 24 rows by default.
     */
    @GET("api/sale-offers")
    suspend fun getSaleOffers(
        @Query("reference") reference: String? = null,
        @Query("search") search: String? = null,
        @Query("condition") condition: String? = null,
        @Query("currency") currency: String? = null,
        @Query("month") month: Int? = null,
        @Query("year") year: String? = null,
        @Query("minPrice") minPrice: Double? = null,
        @Query("maxPrice") maxPrice: Double? = null,
        @Query("sort") sort: String? = null,
        @Query("limit") limit: Int = 24,
        @Query("cursor") cursor: String? = null,
        @Query("dealerJid") dealerJid: String? = null,
        @Query("dealerPhone") dealerPhone: String? = null
    ): SaleOffersResponse

    /**
     * The query is non-null, so q is sent on every call, even as an empty string. Only the limit
     * has a default.
     */
    @GET("api/sale-offers/suggestions")
    suspend fun getSaleOfferSuggestions(
        @Query("q") query: String,
        @Query("limit") limit: Int = 8
    ): SaleOfferSuggestionsResponse

    /**
     * Sends a default-constructed MarkSaleOfferMismatchRequest when none is given. offerId is
     * encoded as a single path segment.
     */
    @POST("api/sale-offers/{offerId}/mismatch")
    suspend fun markSaleOfferMismatch(
        @Path("offerId") offerId: String,
        @Body request: MarkSaleOfferMismatchRequest = MarkSaleOfferMismatchRequest()
    ): SaleOfferMismatchMarkResponse

    @GET("api/admin/sale-offer-mismatches")
    suspend fun getSaleOfferMismatches(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): SaleOfferMismatchesResponse

    /**
     * POST to this path submits a report, while the GET below on the same path lists stored
     * reports by offset.
     */
    @POST("api/mobile-errors")
    suspend fun sendMobileError(@Body request: MobileErrorRequest): MobileErrorResponse

    @GET("api/mobile-errors")
    suspend fun getMobileErrors(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): MobileErrorsResponse

    /**
     * A null status omits the filter. Pages hold 25 campaigns by offset.
     */
    @GET("api/admin/notification-campaigns")
    suspend fun getAdminNotificationCampaigns(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0
    ): NotificationCampaignListResponse

    @GET("api/admin/notification-campaigns/{campaignId}")
    suspend fun getAdminNotificationCampaign(@Path("campaignId") campaignId: String): NotificationCampaignActionResponse

    /**
     * Create (POST) and update (PATCH by id) share NotificationCampaignUpsertRequest, so one form
     * model can feed both.
     */
    @POST("api/admin/notification-campaigns")
    suspend fun createAdminNotificationCampaign(@Body request: NotificationCampaignUpsertRequest): NotificationCampaignActionResponse

    @PATCH("api/admin/notification-campaigns/{campaignId}")
    suspend fun updateAdminNotificationCampaign(
        @Path("campaignId") campaignId: String,
        @Body request: NotificationCampaignUpsertRequest
    ): NotificationCampaignActionResponse

    @POST("api/admin/notification-campaigns/{campaignId}/cancel")
    suspend fun cancelAdminNotificationCampaign(@Path("campaignId") campaignId: String): NotificationCampaignActionResponse

    /**
     * POST to the fixed preview segment does not clash with getAdminNotificationCampaign, because
     * that route uses GET and this one uses POST.
     */
    @POST("api/admin/notification-campaigns/preview")
    suspend fun previewAdminNotificationCampaign(
        @Body request: NotificationCampaignPreviewRequest
    ): NotificationCampaignPreviewResponse

    /**
     * Send and cancel are body-less POSTs that identify the campaign only by path and return the
     * same action response.
     */
    @POST("api/admin/notification-campaigns/{campaignId}/send")
    suspend fun sendAdminNotificationCampaign(@Path("campaignId") campaignId: String): NotificationCampaignActionResponse

    /**
     * unreadOnly is an Int sent as "0" by default, or as whatever number the caller passes, such
     * as "1". Paging is by cursor with a default of 20 items.
     */
    @GET("api/notifications")
    suspend fun getNotifications(
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null,
        @Query("unreadOnly") unreadOnly: Int = 0
    ): NotificationInboxResponse

    @GET("api/notifications/unread-count")
    suspend fun getNotificationsUnreadCount(): NotificationUnreadCountResponse

    /**
     * Registering an endpoint returns an upsert response, and revokeNotificationEndpoint deletes
     * it by id. The caller must keep the id from this response in order to revoke later.
     */
    @POST("api/notifications/endpoints")
    suspend fun registerNotificationEndpoint(
        @Body request: NotificationEndpointRegistrationRequest
    ): NotificationEndpointUpsertResponse

    @DELETE("api/notifications/endpoints/{endpointId}")
    suspend fun revokeNotificationEndpoint(@Path("endpointId") endpointId: String): NotificationEndpointRevokeResponse

    /**
     * ReferenceAlertResponse is generic. Retrofit passes the full parameterized return type to the
     * converter, so the payload is parsed as ReferenceAlertPreferences.
     */
    @GET("api/reference-alerts/preferences")
    suspend fun getReferenceAlertPreferences(): ReferenceAlertResponse<ReferenceAlertPreferences>

    /**
     * The PATCH takes a separate patch type but returns the full preferences, so the caller can
     * replace its local copy with the result.
     */
    @PATCH("api/reference-alerts/preferences")
    suspend fun updateReferenceAlertPreferences(
        @Body request: ReferenceAlertPreferencesPatch
    ): ReferenceAlertResponse<ReferenceAlertPreferences>

    @GET("api/reference-alerts/summary")
    suspend fun getReferenceAlertSummary(): ReferenceAlertResponse<ReferenceAlertSummary>

    /**
     * Despite the get prefix this is a POST, because the status lookup is described by a request
     * body rather than query parameters.
     */
    @POST("api/reference-alerts/status")
    suspend fun getReferenceAlertStatus(
        @Body request: ReferenceAlertStatusRequest
    ): ReferenceAlertResponse<ReferenceAlertStatus>

    /**
     * Cursor paging with an optional direction string, and a default page of 10 rules. Each null
     * filter is left off the URL.
     */
    @GET("api/reference-alerts/rules")
    suspend fun getReferenceAlerts(
        @Query("search") search: String? = null,
        @Query("direction") direction: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 10
    ): ReferenceAlertResponse<ReferenceAlertPage>

    /**
     * PUT to the collection path with the whole mutation in the body, and no rule id in the URL.
     */
    @PUT("api/reference-alerts/rules")
    suspend fun setReferenceAlert(
        @Body request: ReferenceAlertMutation
    ): ReferenceAlertResponse<ReferenceAlertRule>

    @POST("api/notifications/{notificationId}/read")
    suspend fun markNotificationRead(@Path("notificationId") notificationId: String): NotificationReadResponse

    /**
     * Dismissal is a DELETE on the notification's path, while marking it read is a POST to a read
     * sub-path.
     */
    @DELETE("api/notifications/{notificationId}")
    suspend fun dismissNotification(@Path("notificationId") notificationId: String): NotificationDismissResponse

    @POST("api/notifications/read-all")
    suspend fun markAllNotificationsRead(): NotificationReadAllResponse

    /**
     * The overview, series, segments and retention calls take the same optional from and to
     * strings. When both are null, no date range is sent.
     */
    @GET("api/admin/analytics/overview")
    suspend fun getAdminAnalyticsOverview(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): AdminAnalyticsOverviewResponse

    @GET("api/admin/analytics/series")
    suspend fun getAdminAnalyticsSeries(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): AdminAnalyticsSeriesResponse

    @GET("api/admin/analytics/segments")
    suspend fun getAdminAnalyticsSegments(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): AdminAnalyticsSegmentsResponse

    /**
     * Adds offset paging of 20 rows and an optional segment to the shared date range.
     */
    @GET("api/admin/analytics/dealers")
    suspend fun getAdminAnalyticsDealers(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("segment") segment: String? = null
    ): AdminAnalyticsDealersResponse

    @GET("api/admin/analytics/retention")
    suspend fun getAdminAnalyticsRetention(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): AdminAnalyticsRetentionResponse

    /**
     * Unlike the admin analytics calls, from and to are non-null here and in getUsageReport, so a
     * range must be supplied.
     */
    @GET("api/analytics/business")
    suspend fun getBusinessReport(
        @Query("from") from: String,
        @Query("to") to: String
    ): BusinessReportResponse

    @GET("api/analytics/usage")
    suspend fun getUsageReport(
        @Query("from") from: String,
        @Query("to") to: String
    ): UsageReportResponse

    @GET("api/admin/referrals/settings")
    suspend fun getAdminReferralProgramSettings(): AdminReferralProgramSettingsResponse

    /**
     * The PATCH returns the same settings type as the GET, so the result can replace the settings
     * shown on screen without a reload.
     */
    @PATCH("api/admin/referrals/settings")
    suspend fun updateAdminReferralProgramSettings(
        @Body request: AdminReferralProgramSettingsRequest
    ): AdminReferralProgramSettingsResponse

    @GET("api/admin/referrals/referrers")
    suspend fun getAdminReferralReferrers(
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): AdminReferralReferrersResponse

    /**
     * Pages the referred accounts of one referrer by offset with 50 rows per page. Search narrows
     * that page set and is dropped when null.
     */
    @GET("api/admin/referrals/referrers/{dealerId}")
    suspend fun getAdminReferralReferrerDetail(
        @Path("dealerId") dealerId: String,
        @Query("search") search: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): AdminReferralReferrerDetailResponse

    /**
     * Both referrerUserId and status are optional filters, each omitted when null. The default
     * page size is 25.
     */
    @GET("api/admin/referrals/statements")
    suspend fun getAdminReferralStatements(
        @Query("referrerUserId") referrerUserId: String? = null,
        @Query("status") status: String? = null,
        @Query("limit") limit: Int = 25,
        @Query("offset") offset: Int = 0
    ): AdminReferralPayoutStatementsResponse

    /**
     * Returns the detail response of the new statement, the same type that
     * getAdminReferralStatementDetail and the status update return.
     */
    @POST("api/admin/referrals/statements")
    suspend fun createAdminReferralStatement(
        @Body request: AdminReferralStatementCreateRequest
    ): AdminReferralPayoutStatementDetailResponse

    /**
     * The line items of one statement are paged by offset with a default limit of 100, for example
     * offset 200 for the third page.
     */
    @GET("api/admin/referrals/statements/{statementId}")
    suspend fun getAdminReferralStatementDetail(
        @Path("statementId") statementId: String,
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0
    ): AdminReferralPayoutStatementDetailResponse

    /**
     * A status change is a POST to a status sub-path rather than a PATCH, unlike the billing plan
     * status call.
     */
    @POST("api/admin/referrals/statements/{statementId}/status")
    suspend fun updateAdminReferralStatementStatus(
        @Path("statementId") statementId: String,
        @Body request: AdminReferralStatementStatusRequest
    ): AdminReferralPayoutStatementDetailResponse

    /**
     * Streams the CSV export without buffering it. The caller must check the status itself, then
     * read and close the body, since errors do not throw for this return type.
     */
    @GET("api/admin/referrals/statements/{statementId}/export.csv")
    @Streaming
    suspend fun downloadAdminReferralStatementCsv(
        @Path("statementId") statementId: String
    ): Response<okhttp3.ResponseBody>
}
