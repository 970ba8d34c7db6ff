/*
 * Stand-in for the app's own backend, which cannot be had here: a small in-memory HTTP server
 * (the JDK's com.sun.net.httpserver and Gson) that serves the endpoints the app calls, computing
 * every answer from its own state and the request. It starts from the seed data in stubs/seed.json,
 * binds a free port of 127.0.0.1 and is started by the tests and by the run launcher; the app is
 * pointed at it with the system property `api.base.url`. Payments are never completed by it.
 */
package com.rentador.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

typealias Row = MutableMap<String, Any?>
typealias Req = StandInServer.Request
typealias Reply = StandInServer.Reply

private val relative = Regex("^now(?:([+-]\\d+)([dhm]))?$")
private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

@Suppress("UNCHECKED_CAST")
fun Row.obj(key: String): Row = (this[key] as? MutableMap<String, Any?>) ?: linkedMapOf<String, Any?>().also { this[key] = it }

@Suppress("UNCHECKED_CAST")
fun Row.rows(key: String): MutableList<Row> = (this[key] as? MutableList<Row>) ?: mutableListOf<Row>().also { this[key] = it }

fun Row.str(key: String): String? = this[key]?.toString()?.takeIf { it.isNotBlank() }
fun Row.num(key: String): Double? = (this[key] as? Number)?.toDouble() ?: (this[key] as? String)?.toDoubleOrNull()
fun Row.int(key: String): Int? = num(key)?.toInt()
fun Row.time(key: String): Instant? = instant(this[key])

/** The listed keys of the row, each "name" or "name=rowKey", as a JSON object. */
fun Map<String, Any?>.pick(vararg keys: String): LinkedHashMap<String, Any?> = keys.associateTo(linkedMapOf()) { it.substringBefore('=') to this[it.substringAfter('=')] }

fun instant(value: Any?): Instant? = value?.toString()?.let { runCatching { Instant.parse(it) }.getOrNull() }
fun day(value: Instant): LocalDate = value.atZone(ZoneOffset.UTC).toLocalDate()
fun digits(value: Any?): String = value?.toString().orEmpty().filter { it.isDigit() }
fun isEmail(value: String): Boolean = emailPattern.matches(value)
fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
fun Instant.plusDays(days: Long): Instant = plusSeconds(days * 86_400)

/** True when [query] is blank or every word of it occurs in one of [fields]. */
fun matches(query: String?, vararg fields: Any?): Boolean = query.isNullOrBlank() ||
    query.trim().split(Regex("\\s+")).all { word -> fields.any { it?.toString()?.contains(word, ignoreCase = true) == true } }

class StandInServer(private val seedFile: File = File("stubs/seed.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private var server: HttpServer? = null
    private val routes = mutableListOf<Route>()
    private val ids = AtomicInteger(1000)
    private val tables = linkedMapOf<String, MutableList<Row>>()
    private val objects = linkedMapOf<String, Row>()
    val startedAt: Instant = Instant.now()
    private var seedNow: Instant = startedAt

    /** Seconds an access token lives; tests shorten it to see a refresh. */
    @Volatile var accessTtlSeconds: Long = 900
    /** While false every call answers 503, as a backend that is down. */
    @Volatile var available: Boolean = true

    val requestLog = mutableListOf<String>()
    private val accessTokens = mutableMapOf<String, String>()   // token -> user id
    private val refreshTokens = mutableMapOf<String, String>()  // token -> user id

    val users get() = table("users")
    val offers get() = table("offers")
    val messages get() = table("messages")
    val notifications get() = table("notifications")
    val mobileErrors get() = table("mobileErrors")
    val endpoints get() = table("endpoints")
    val release: Row get() = obj("release")

    lateinit var baseUrl: String
        private set

    init {
        reset()
        registerCoreRoutes()
        StandInAreas.register(this)
    }

    fun start(): StandInServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() = server?.stop(0).also { server = null }

    /** Puts every record back as the seed file has it and ends every session. */
    @Synchronized
    fun reset() {
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        seedNow = Instant.now()
        tables.clear(); objects.clear(); accessTokens.clear(); refreshTokens.clear()
        synchronized(requestLog) { requestLog.clear() }
        for ((name, value) in seed.entrySet()) {
            if (value.isJsonArray) tables[name] = value.asJsonArray.map { toRow(it.asJsonObject) }.toMutableList()
            else if (value.isJsonObject) objects[name] = toRow(value.asJsonObject)
        }
        users.filter { it["permissions"] == null }.forEach { it["permissions"] = obj("rolePermissions")[it["role"]] }
        accessTtlSeconds = 900
        available = true
    }

    fun table(name: String): MutableList<Row> = tables.getOrPut(name) { mutableListOf() }
    fun obj(name: String): Row = objects.getOrPut(name) { linkedMapOf() }

    fun nextId(prefix: String): String = "$prefix-${ids.incrementAndGet()}"

    fun objectId(): String = "%08x%016x".format(Instant.now().epochSecond, ids.incrementAndGet().toLong())

    fun now(): String = Instant.now().toString()

    // ---- routing ----

    class Request(
        val method: String,
        val path: String,
        val params: Map<String, String>,
        val query: Map<String, String>,
        val rawBody: String,
        val user: Row?,
        val token: String?,
    ) {
        val body: JsonObject by lazy { runCatching { JsonParser.parseString(rawBody).asJsonObject }.getOrElse { JsonObject() } }
        val uid: String get() = user!!["id"] as String

        fun str(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun text(name: String): String = str(name)?.trim().orEmpty()
        fun has(name: String): Boolean = body.get(name)?.isJsonNull == false
        fun bool(name: String): Boolean? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toBooleanStrictOrNull()
        fun dbl(name: String): Double? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
        fun list(name: String): List<String> = body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        fun q(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() }
        fun int(name: String, default: Int): Int = query[name]?.toIntOrNull() ?: default
        fun offset(): Int = int("offset", 0).coerceAtLeast(0)
        fun limit(default: Int): Int = int("limit", default).coerceIn(1, 500)
    }

    class Reply(val status: Int, val body: Any?, val contentType: String = "application/json", val headers: Map<String, String> = emptyMap())

    private class Route(val method: String, val regex: Regex, val names: List<String>, val auth: Boolean, val perm: String?, val handler: (Request) -> Reply)

    /** Registers [handler] for a path template such as `api/x/{id}`; with [perm] the caller needs it (else 403). */
    fun route(method: String, template: String, auth: Boolean = true, perm: String? = null, handler: (Request) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(template).map { it.groupValues[1] }.toList()
        val pattern = template.split('/').joinToString("/") { if (it.startsWith("{")) "([^/]+)" else Regex.escape(it) }
        routes += Route(method, Regex(pattern), names, auth || perm != null, perm, handler)
    }

    fun ok(body: Any?) = Reply(200, body)
    fun okData(data: Any?, vararg extra: Pair<String, Any?>) = ok(mapOf("success" to true, "data" to data) + extra)
    fun fail(status: Int, message: String, extra: Map<String, Any?> = emptyMap()) = Reply(status, mapOf("success" to false, "message" to message) + extra)
    fun fail(status: Int, code: String, message: String, vararg extra: Pair<String, Any?>) = fail(status, message, mapOf("code" to code) + extra)
    fun notFound(what: String) = fail(404, "$what not found")

    /** One offset page of [items] as `{success, <key>, total, limit, offset}`. */
    fun page(items: List<Any?>, req: Request, defaultLimit: Int, key: String = "data", vararg extra: Pair<String, Any?>): Reply {
        val offset = req.offset()
        val limit = req.limit(defaultLimit)
        return ok(mapOf("success" to true, key to items.drop(offset).take(limit), "total" to items.size, "limit" to limit, "offset" to offset) + extra)
    }

    /** One cursor page of [items]: the cursor is the offset of the next page. */
    fun cursorPage(items: List<Any?>, req: Request, defaultLimit: Int): Reply {
        val start = req.q("cursor")?.let { it.toIntOrNull() ?: return fail(400, "Invalid cursor") } ?: 0
        val limit = req.limit(defaultLimit)
        val data = items.drop(start).take(limit)
        val more = start + limit < items.size
        return ok(mapOf(
            "success" to true, "data" to data, "total" to items.size, "count" to data.size, "page" to start / limit + 1,
            "totalPages" to (items.size + limit - 1) / limit, "hasMore" to more, "nextCursor" to if (more) (start + limit).toString() else null,
        ))
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try { dispatch(exchange) } catch (error: Exception) { fail(500, error.message ?: error.javaClass.simpleName) }
        val bytes = when (val body = reply.body) {
            null -> ByteArray(0)
            is ByteArray -> body
            is String -> body.toByteArray()
            else -> gson.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
        log(exchange.requestMethod, exchange.requestURI.rawPath, reply)
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trim('/')
        synchronized(requestLog) { requestLog += "$method $path" }
        if (!available) return fail(503, "Service unavailable")
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
        synchronized(this) {
            for (route in routes) {
                if (route.method != method) continue
                val match = route.regex.matchEntire(path) ?: continue
                val params = route.names.zip(match.groupValues.drop(1).map { decode(it) }).toMap()
                val user = token?.let { userForAccessToken(it) }
                if (route.auth && user == null) return fail(401, "Unauthorized")
                if (route.perm != null && !allowed(user, route.perm)) return fail(403, "You do not have access to this")
                user?.set("lastSeenAt", now())
                return route.handler(Request(method, path, params, query, body, user, token))
            }
        }
        return fail(404, "No route for $method $path")
    }

    /** The server's own log, which the admin logs tab reads. */
    private fun log(method: String, path: String, reply: Reply) = synchronized(this) {
        val failed = reply.status >= 400
        table("logs") += linkedMapOf(
            "timestamp" to now(), "level" to when { reply.status >= 500 -> "error"; failed -> "warn"; else -> "info" },
            "message" to "$method $path -> ${reply.status}", "error" to (reply.body as? Map<*, *>)?.get("message")?.takeIf { failed }, "meta" to null,
        )
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    private fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)

    // ---- sessions ----

    fun issueTokens(userId: String): Pair<String, String> {
        val access = jwt(userId, accessTtlSeconds)
        val refresh = jwt(userId, 30L * 24 * 3600)
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return access to refresh
    }

    private fun jwt(userId: String, ttlSeconds: Long): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val exp = Instant.now().epochSecond + ttlSeconds
        val payload = encoder.encodeToString(
            gson.toJson(mapOf("sub" to userId, "userId" to userId, "exp" to exp, "jti" to UUID.randomUUID().toString())).toByteArray()
        )
        return "$header.$payload.${encoder.encodeToString(UUID.randomUUID().toString().toByteArray())}"
    }

    private fun expiry(token: String): Long = runCatching {
        JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).asJsonObject.get("exp").asLong
    }.getOrDefault(0L)

    fun userForAccessToken(token: String): Row? {
        val userId = accessTokens[token] ?: return null
        if (expiry(token) <= Instant.now().epochSecond) return null
        return userById(userId)?.takeIf { canSignIn(it) }
    }

    fun revokeSessions(userId: String): Int {
        val count = sessionCount(userId)
        accessTokens.values.removeAll { it == userId }
        refreshTokens.values.removeAll { it == userId }
        return count
    }

    fun sessionCount(userId: String): Int = refreshTokens.values.count { it == userId }

    fun userById(id: String?): Row? = users.firstOrNull { it["id"] == id }

    fun canSignIn(user: Row): Boolean = user["isActive"] != false && user.obj("account")["status"] !in setOf("suspended", "inactive")

    fun permissions(user: Row?): List<String> = (user?.get("permissions") as? List<*>)?.map { it.toString() }.orEmpty()

    fun isStaff(user: Row?): Boolean = user?.get("role") == "admin" || user?.get("role") == "moderator"

    fun isDealer(user: Row?): Boolean = user?.get("role") == "dealer"

    /** Admins hold every permission; "admin" asks for the admin role. */
    fun allowed(user: Row?, perm: String): Boolean = user?.get("role") == "admin" || (perm != "admin" && perm in permissions(user))

    /** Records one activity event of [userId]; the analytics endpoints count them. */
    fun event(userId: String?, type: String, vararg extra: Pair<String, Any?>) {
        if (userId != null) table("events") += linkedMapOf("userId" to userId, "type" to type, "at" to now(), *extra)
    }

    // ---- core routes: health, auth, mobile errors, notifications, release ----

    private fun registerCoreRoutes() {
        route("GET", "health", auth = false) { ok(mapOf("status" to "ok", "timestamp" to now())) }

        route("POST", "api/auth/login", auth = false) { req ->
            val identifier = req.text("identifier")
            val user = users.firstOrNull { u ->
                identifier.equals(u.str("username"), true) || identifier.equals(u.str("email"), true) ||
                    (digits(identifier).length >= 7 && digits(identifier) == digits(u["phone"]))
            }
            when {
                user == null || user["password"] != req.str("password") -> {
                    val attempts = (user?.int("failedLogins") ?: 0) + 1
                    user?.set("failedLogins", attempts)
                    fail(401, "Invalid credentials", mapOf("attemptsRemaining" to (5 - attempts).coerceAtLeast(0)))
                }
                !canSignIn(user) -> fail(403, "This account is disabled")
                else -> {
                    user["failedLogins"] = 0
                    user["lastLogin"] = now()
                    event(user["id"] as String, "login")
                    val (access, refresh) = issueTokens(user["id"] as String)
                    ok(mapOf(
                        "success" to true, "accessToken" to access, "refreshToken" to refresh, "user" to publicUser(user),
                        "timestamp" to Instant.now().toEpochMilli(),
                    ))
                }
            }
        }

        route("POST", "api/auth/refresh", auth = false) { req ->
            val refresh = req.str("refreshToken").orEmpty()
            val userId = refreshTokens.remove(refresh)
            if (userId == null || expiry(refresh) <= Instant.now().epochSecond || userById(userId)?.let { canSignIn(it) } != true) {
                fail(401, "Refresh token is invalid or expired")
            } else {
                val (access, next) = issueTokens(userId)
                ok(mapOf("success" to true, "accessToken" to access, "refreshToken" to next))
            }
        }

        route("POST", "api/auth/logout") { req ->
            accessTokens.remove(req.token)
            refreshTokens.values.removeAll { it == req.uid }
            ok(mapOf("success" to true, "message" to "Logged out"))
        }

        route("GET", "api/auth/profile") { req -> ok(mapOf("success" to true, "user" to publicUser(req.user!!))) }

        route("POST", "api/auth/change-password") { req ->
            val user = req.user!!
            val next = req.str("newPassword").orEmpty()
            when {
                user["password"] != req.str("currentPassword") -> fail(400, "Current password is incorrect")
                next.length < 8 -> fail(400, "New password must be at least 8 characters")
                next == user["password"] -> fail(400, "New password must differ from the current one")
                else -> {
                    user["password"] = next
                    user["forcePasswordChange"] = false
                    revokeSessions(req.uid)
                    val (access, refresh) = issueTokens(req.uid)
                    ok(mapOf("success" to true, "message" to "Password changed", "accessToken" to access, "refreshToken" to refresh, "user" to publicUser(user)))
                }
            }
        }

        route("POST", "api/auth/web-session") { req ->
            val code = UUID.randomUUID().toString()
            table("webSessions") += linkedMapOf("code" to code, "userId" to req.uid, "createdAt" to now())
            ok(mapOf("success" to true, "url" to "${baseUrl}web/session?code=$code", "expiresAt" to Instant.now().plusSeconds(60).toString()))
        }

        route("POST", "api/auth/dealer/register", auth = false) { req -> registerDealer(req) }

        route("POST", "api/auth/dealer/resubmit") { req -> resubmitDealer(req) }

        route("POST", "api/mobile-errors", auth = false) { req ->
            val id = nextId("err")
            mobileErrors += toRow(req.body).also {
                it["id"] = id
                it["receivedAt"] = now()
                it["userId"] = req.token?.let { token -> accessTokens[token] }
            }
            okData(mapOf("id" to id))
        }

        route("GET", "api/notifications") { req ->
            val unreadOnly = req.int("unreadOnly", 0) == 1
            val mine = inbox(req.uid).filter { !unreadOnly || it["readAt"] == null }.sortedByDescending { it.str("createdAt") }
            val start = req.q("cursor")?.toIntOrNull() ?: 0
            val limit = req.limit(20)
            val next = if (start + limit < mine.size) (start + limit).toString() else null
            ok(mapOf("success" to true, "data" to mine.drop(start).take(limit).map { it.filterKeys { k -> k != "userId" && k != "dismissed" } }, "nextCursor" to next))
        }

        route("GET", "api/notifications/unread-count") { req -> okData(mapOf("unreadCount" to inbox(req.uid).count { it["readAt"] == null })) }

        route("POST", "api/notifications/read-all") { req ->
            val unread = inbox(req.uid).filter { it["readAt"] == null }
            unread.forEach { it["readAt"] = now() }
            okData(mapOf("updatedCount" to unread.size))
        }

        route("POST", "api/notifications/{id}/read") { req ->
            val item = inbox(req.uid).firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Notification")
            val changed = item["readAt"] == null
            if (changed) item["readAt"] = now()
            okData(mapOf("changed" to changed))
        }

        route("DELETE", "api/notifications/{id}") { req ->
            val item = inbox(req.uid).firstOrNull { it["id"] == req.params["id"] } ?: return@route notFound("Notification")
            item["dismissed"] = true
            okData(mapOf("dismissed" to true))
        }

        route("POST", "api/notifications/endpoints") { req ->
            val token = req.text("token")
            if (token.isBlank()) return@route fail(400, "token is required")
            val known = endpoints.firstOrNull { it["token"] == token }
            val row = known ?: linkedMapOf<String, Any?>("id" to nextId("endpoint"), "createdAt" to now())
            row.putAll(toRow(req.body))
            row.putAll(mapOf("userId" to req.uid, "revoked" to false, "updatedAt" to now()))
            // Listed once complete, so a reader never meets a half-filled endpoint.
            if (known == null) endpoints += row
            okData(mapOf("endpointId" to row["id"]))
        }

        route("DELETE", "api/notifications/endpoints/{id}") { req ->
            val row = endpoints.firstOrNull { it["id"] == req.params["id"] && it["userId"] == req.uid && it["revoked"] != true }
            row?.set("revoked", true)
            okData(mapOf("removed" to (row != null)))
        }

        route("GET", "downloads/android/release/latest.json", auth = false) {
            val apk = releaseApk()
            ok(release + mapOf("apkUrl" to baseUrl + release.str("apkUrl")!!.removePrefix("/"), "sha256" to sha256(apk), "fileSizeBytes" to apk.size))
        }

        route("GET", "downloads/android/release/{file}", auth = false) { req ->
            if (req.params["file"] != release.str("apkUrl")?.substringAfterLast('/')) notFound("Release file")
            else Reply(200, releaseApk(), "application/vnd.android.package-archive")
        }
    }

    /** The release's package as this server publishes it: its bytes name the release. */
    private fun releaseApk(): ByteArray =
        "Release ${release["packageName"]} ${release["versionName"]} (${release["versionCode"]})\n${release["notes"]}\n".toByteArray()

    private fun inbox(userId: String): List<Row> = notifications.filter { it["userId"] == userId && it["dismissed"] != true }

    private fun registerDealer(req: Req): Reply {
        val (email, phone, company, code) = listOf("email", "phoneNumber", "companyName", "referralCode").map { req.text(it) }
        val license = toRow(req.body.getAsJsonObject("licenseFile"))
        val bytes = runCatching { Base64.getDecoder().decode(license.str("dataBase64")) }.getOrNull()
        val referrer = users.firstOrNull { code.isNotEmpty() && code.equals(it.obj("referral").str("code"), true) }
        val errors = mapOf(
            "email" to when { !isEmail(email) -> "Enter a valid email address"; users.any { email.equals(it.str("email"), true) } -> "This email is already registered"; else -> null },
            "phoneNumber" to when {
                digits(phone).length !in 8..15 -> "Enter a valid phone number"
                users.any { digits(phone) == digits(it["phone"]) } -> "This phone number is already registered"
                else -> null
            },
            "companyName" to "Company name is required".takeIf { company.length < 2 },
            "password" to "Password must be at least 8 characters".takeIf { req.str("password").orEmpty().length < 8 },
            "licenseFile" to when {
                bytes == null || bytes.isEmpty() -> "Licence file is required"
                license["mimeType"] !in setOf("application/pdf", "image/png", "image/jpeg", "image/webp") -> "Licence file must be a PDF or an image"
                else -> null
            },
            "referralCode" to "Unknown referral code".takeIf { code.isNotEmpty() && referrer == null },
        ).filterValues { it != null }
        if (errors.isNotEmpty()) return fail(400, "VALIDATION_FAILED", errors.values.first()!!, "fieldErrors" to errors.mapValues { listOf(it.value) })
        val id = objectId()
        val base = email.substringBefore('@').lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "dealer" }
        val username = generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { name -> users.none { it["username"] == name } }
        users += linkedMapOf(
            "id" to id, "username" to username, "displayName" to company, "email" to email, "password" to req.str("password"), "phone" to phone,
            "role" to "dealer", "permissions" to obj("rolePermissions")["dealer"], "isActive" to true, "createdAt" to now(),
            "dealerProfile" to linkedMapOf("dealer_name" to company, "company_name" to company, "whatsapp_link_status" to "unlinked"),
            "verification" to linkedMapOf(
                "status" to "pending", "licenseNumber" to req.str("licenseNumber"), "address" to req.str("address"), "submittedAt" to now(),
                "revision" to "rev-1", "licenseFile" to license.pick("fileName", "mimeType", "dataBase64"),
            ),
            "subscription" to linkedMapOf("status" to "inactive"), "account" to linkedMapOf("status" to "active"),
            "referral" to linkedMapOf(
                "code" to username.uppercase().take(6) + id.takeLast(4).uppercase(),
                "referredBy" to referrer?.let { linkedMapOf("referrerUserId" to it["id"], "attributionMethod" to "code", "capturedAt" to now()) },
            ),
        )
        event(id, "registered")
        users.filter { allowed(it, "dealers:view") && canSignIn(it) }.forEach {
            notify(it["id"] as String, "dealer.registration.pending_review", "New dealer registration", "$company applied for dealer access.", "app://admin?tab=dealers", "dealer" to id)
        }
        return ok(mapOf("success" to true, "message" to "Registration received", "registrationId" to id))
    }

    /** A rejected application sent again with a new licence: a new revision, back to pending review. */
    private fun resubmitDealer(req: Req): Reply {
        val verification = req.user!!.obj("verification")
        val license = toRow(req.body.getAsJsonObject("licenseFile"))
        val bytes = runCatching { Base64.getDecoder().decode(license.str("dataBase64")) }.getOrNull()
        when {
            verification["status"] != "rejected" -> return fail(409, "Only a rejected application can be resubmitted")
            req.text("applicationRevision") != verification.str("revision").orEmpty() -> return fail(409, "The application changed; reload it")
            bytes == null || bytes.isEmpty() -> return fail(400, "Licence file is required")
            license["mimeType"] !in setOf("application/pdf", "image/png", "image/jpeg", "image/webp") -> return fail(400, "Licence file must be a PDF or an image")
        }
        verification -= listOf("reviewedAt", "reviewedBy", "notes")
        verification.putAll(mapOf(
            "status" to "pending", "submittedAt" to now(), "licenseFile" to license.pick("fileName", "mimeType", "dataBase64"),
            "revision" to "rev-" + ((verification.str("revision")?.substringAfter("rev-")?.toIntOrNull() ?: 1) + 1),
        ))
        return ok(mapOf("success" to true, "message" to "Application resubmitted", "registrationId" to req.uid))
    }

    /** Adds an inbox notification for [userId], as the server's own events would. */
    fun notify(userId: String, eventType: String, title: String, body: String, deepLink: String? = null, entity: Pair<String, String>? = null): Row {
        val row = linkedMapOf<String, Any?>(
            "id" to nextId("ntf"), "userId" to userId, "eventType" to eventType, "severity" to "info", "title" to title, "body" to body,
            "deepLink" to deepLink, "entityRef" to entity?.let { mapOf("entityType" to it.first, "entityId" to it.second) },
            "params" to linkedMapOf<String, Any?>(), "readAt" to null, "deliveredAt" to now(), "createdAt" to now(),
        )
        notifications += row
        return row
    }

    // ---- seed helpers ----

    /** A JSON object as a mutable map; "now", "now-3d", "now+2h" become ISO instants. */
    @Suppress("UNCHECKED_CAST")
    fun toRow(json: JsonObject?): Row =
        if (json == null) linkedMapOf() else resolve(gson.fromJson(json as JsonElement, LinkedHashMap::class.java)) as Row

    @Suppress("UNCHECKED_CAST")
    private fun resolve(value: Any?): Any? = when (value) {
        is MutableMap<*, *> -> (value as MutableMap<String, Any?>).also { map -> map.entries.forEach { it.setValue(resolve(it.value)) } }
        is MutableList<*> -> (value as MutableList<Any?>).also { list -> list.indices.forEach { list[it] = resolve(list[it]) } }
        is String -> relative.matchEntire(value)?.let { m ->
            val amount = m.groupValues[1].ifEmpty { "0" }.toLong()
            seedNow.plus(when (m.groupValues[2]) { "d" -> Duration.ofDays(amount); "h" -> Duration.ofHours(amount); else -> Duration.ofMinutes(amount) }).toString()
        } ?: value
        else -> value
    }
}
