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
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

typealias Row = MutableMap<String, Any?>

class StandInServer(seedFile: File = File("stubs/seed.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private var server: HttpServer? = null
    private val routes = mutableListOf<Route>()
    private val ids = AtomicInteger(1000)

    /** Seconds an access token lives; tests shorten it to see a refresh. */
    @Volatile var accessTtlSeconds: Long = 900
    /** While false every call answers 503, as a backend that is down. */
    @Volatile var available: Boolean = true

    val users: MutableList<Row> = rows("users")
    val offers: MutableList<Row> = rows("offers")
    val messages: MutableList<Row> = rows("messages")
    val notifications: MutableList<Row> = rows("notifications")
    val mobileErrors = mutableListOf<Row>()
    val endpoints = mutableListOf<Row>()
    val requestLog = mutableListOf<String>()
    private val accessTokens = mutableMapOf<String, String>()   // token -> user id
    private val refreshTokens = mutableMapOf<String, String>()  // token -> user id
    var release: Row = toRow(seed.getAsJsonObject("release"))

    lateinit var baseUrl: String
        private set

    init {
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

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun nextId(prefix: String): String = "$prefix-${ids.incrementAndGet()}"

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
        val body: JsonObject by lazy {
            runCatching { JsonParser.parseString(rawBody).asJsonObject }.getOrElse { JsonObject() }
        }

        fun str(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.let {
            if (it.isJsonPrimitive) it.asString else it.toString()
        }

        fun int(name: String, default: Int): Int = query[name]?.toIntOrNull() ?: default
    }

    class Reply(val status: Int, val body: Any?, val contentType: String = "application/json")

    private class Route(
        val method: String,
        val regex: Regex,
        val names: List<String>,
        val auth: Boolean,
        val handler: (Request) -> Reply,
    )

    /** Registers [handler] for [method] and a path template such as `api/notifications/{id}/read`. */
    fun route(method: String, template: String, auth: Boolean = true, handler: (Request) -> Reply) {
        val names = mutableListOf<String>()
        val pattern = template.trim('/').split('/').joinToString("/") { part ->
            if (part.startsWith("{") && part.endsWith("}")) {
                names += part.substring(1, part.length - 1)
                "([^/]+)"
            } else {
                Regex.escape(part)
            }
        }
        routes += Route(method, Regex(pattern), names, auth, handler)
    }

    fun ok(body: Any?) = Reply(200, body)

    fun fail(status: Int, message: String, extra: Map<String, Any?> = emptyMap()) =
        Reply(status, mapOf("success" to false, "message" to message) + extra)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (error: Exception) {
            fail(500, error.message ?: error.javaClass.simpleName)
        }
        val bytes = when (val body = reply.body) {
            null -> ByteArray(0)
            is ByteArray -> body
            is String -> body.toByteArray()
            else -> gson.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trim('/')
        synchronized(requestLog) { requestLog += "$method $path" }
        if (!available) return fail(503, "Service unavailable")
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val token = exchange.requestHeaders.getFirst("Authorization")
            ?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
        synchronized(this) {
            for (route in routes) {
                if (route.method != method) continue
                val match = route.regex.matchEntire(path) ?: continue
                val params = route.names.zip(match.groupValues.drop(1).map { decode(it) }).toMap()
                val user = token?.let { userForAccessToken(it) }
                if (route.auth && user == null) return fail(401, "Unauthorized")
                return route.handler(Request(method, path, params, query, body, user, token))
            }
        }
        return fail(404, "No route for $method $path")
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = decode(pair.substringBefore('='))
            key to decode(pair.substringAfter('=', ""))
        }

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
            gson.toJson(mapOf("sub" to userId, "exp" to exp, "jti" to UUID.randomUUID().toString())).toByteArray()
        )
        return "$header.$payload.${encoder.encodeToString(UUID.randomUUID().toString().toByteArray())}"
    }

    private fun expiry(token: String): Long = runCatching {
        val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1]))
        JsonParser.parseString(payload).asJsonObject.get("exp").asLong
    }.getOrDefault(0L)

    fun userForAccessToken(token: String): Row? {
        val userId = accessTokens[token] ?: return null
        if (expiry(token) <= Instant.now().epochSecond) return null
        return userById(userId)?.takeIf { it["isActive"] != false }
    }

    /** Ends every session of [userId]. */
    fun revokeSessions(userId: String) {
        accessTokens.values.removeAll { it == userId }
        refreshTokens.values.removeAll { it == userId }
    }

    fun userById(id: String): Row? = users.firstOrNull { it["id"] == id }

    /** The user as the app's `User` model reads it, without the stored password. */
    fun publicUser(user: Row): Map<String, Any?> = user.filterKeys { it != "password" && it != "phone" }

    fun permissions(user: Row?): List<String> = (user?.get("permissions") as? List<*>)?.map { it.toString() }.orEmpty()

    fun isStaff(user: Row?): Boolean = user?.get("role") == "admin" || user?.get("role") == "moderator"

    fun digits(value: String?): String = value.orEmpty().filter { it.isDigit() }

    // ---- core routes: health, auth, mobile errors, notifications, release ----

    private fun registerCoreRoutes() {
        route("GET", "health", auth = false) { ok(mapOf("status" to "ok", "timestamp" to now())) }

        route("POST", "api/auth/login", auth = false) { req ->
            val identifier = req.str("identifier").orEmpty().trim()
            val password = req.str("password").orEmpty()
            val user = users.firstOrNull { u ->
                identifier.equals(u["username"] as? String, ignoreCase = true) ||
                    identifier.equals(u["email"] as? String, ignoreCase = true) ||
                    (digits(identifier).isNotEmpty() && digits(identifier) == digits(u["phone"] as? String))
            }
            when {
                user == null || user["password"] != password -> {
                    val attempts = ((user?.get("failedLogins") as? Int) ?: 0) + 1
                    user?.set("failedLogins", attempts)
                    fail(401, "Invalid credentials", mapOf("attemptsRemaining" to (5 - attempts).coerceAtLeast(0)))
                }
                user["isActive"] == false -> fail(403, "Account is disabled")
                else -> {
                    user["failedLogins"] = 0
                    user["lastLogin"] = now()
                    val (access, refresh) = issueTokens(user["id"] as String)
                    ok(
                        mapOf(
                            "success" to true, "accessToken" to access, "refreshToken" to refresh,
                            "user" to publicUser(user), "message" to null,
                            "timestamp" to Instant.now().toEpochMilli(),
                        )
                    )
                }
            }
        }

        route("POST", "api/auth/refresh", auth = false) { req ->
            val refresh = req.str("refreshToken").orEmpty()
            val userId = refreshTokens.remove(refresh)
            if (userId == null || expiry(refresh) <= Instant.now().epochSecond || userById(userId)?.get("isActive") == false) {
                fail(401, "Refresh token is invalid or expired")
            } else {
                val (access, next) = issueTokens(userId)
                ok(mapOf("success" to true, "accessToken" to access, "refreshToken" to next))
            }
        }

        route("POST", "api/auth/logout") { req ->
            accessTokens.remove(req.token)
            val userId = req.user!!["id"]
            refreshTokens.values.removeAll { it == userId }
            ok(mapOf("success" to true, "message" to "Logged out"))
        }

        route("GET", "api/auth/profile") { req -> ok(mapOf("success" to true, "user" to publicUser(req.user!!))) }

        route("POST", "api/auth/change-password") { req ->
            val user = req.user!!
            val next = req.str("newPassword").orEmpty()
            when {
                user["password"] != req.str("currentPassword") -> fail(400, "Current password is incorrect")
                next.length < 8 -> fail(400, "New password must be at least 8 characters")
                else -> {
                    user["password"] = next
                    user["forcePasswordChange"] = false
                    revokeSessions(user["id"] as String)
                    val (access, refresh) = issueTokens(user["id"] as String)
                    ok(
                        mapOf(
                            "success" to true, "message" to "Password changed",
                            "accessToken" to access, "refreshToken" to refresh, "user" to publicUser(user),
                        )
                    )
                }
            }
        }

        route("POST", "api/auth/web-session") { req ->
            ok(mapOf("success" to true, "url" to "${baseUrl}web?session=${req.token!!.takeLast(12)}"))
        }

        route("POST", "api/auth/dealer/register", auth = false) { req ->
            val email = req.str("email").orEmpty().trim()
            val phone = req.str("phoneNumber").orEmpty()
            val errors = linkedMapOf<String, String>()
            if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) errors["email"] = "Enter a valid email address"
            else if (users.any { email.equals(it["email"] as? String, ignoreCase = true) }) errors["email"] = "This email is already registered"
            if (digits(phone).length < 7) errors["phoneNumber"] = "Enter a valid phone number"
            else if (users.any { digits(phone) == digits(it["phone"] as? String) }) errors["phoneNumber"] = "This phone number is already registered"
            if (req.str("companyName").isNullOrBlank()) errors["companyName"] = "Company name is required"
            if (req.str("password").orEmpty().length < 8) errors["password"] = "Password must be at least 8 characters"
            if (req.body.getAsJsonObject("licenseFile")?.get("data")?.asString.isNullOrBlank()) errors["licenseFile"] = "Licence file is required"
            if (errors.isNotEmpty()) {
                fail(400, errors.values.first(), mapOf("errors" to errors, "field" to errors.keys.first()))
            } else {
                val id = nextId("user")
                users += mutableMapOf(
                    "id" to id, "username" to email.substringBefore('@'), "email" to email,
                    "password" to req.str("password"), "phone" to phone, "role" to "dealer",
                    "permissions" to listOf("offers:view", "search:view", "messages:view"), "isActive" to true,
                    "createdAt" to now(),
                    "dealerProfile" to mutableMapOf<String, Any?>(
                        "company_name" to req.str("companyName"), "dealer_name" to req.str("companyName"),
                        "dealer_phone" to phone,
                    ),
                    "verification" to mutableMapOf<String, Any?>(
                        "status" to "pending", "licenseNumber" to req.str("licenseNumber"),
                        "address" to req.str("address"), "referralCode" to req.str("referralCode"),
                        "licenseFile" to toRow(req.body.getAsJsonObject("licenseFile")), "submittedAt" to now(),
                    ),
                    "subscription" to mutableMapOf<String, Any?>("status" to "inactive"),
                )
                ok(mapOf("success" to true, "message" to "Registration received", "registrationId" to id))
            }
        }

        route("POST", "api/mobile-errors", auth = false) { req ->
            val id = nextId("err")
            mobileErrors += toRow(req.body).also {
                it["id"] = id
                it["receivedAt"] = now()
                it["userId"] = req.token?.let { token -> accessTokens[token] }
            }
            ok(mapOf("success" to true, "data" to mapOf("id" to id)))
        }

        route("GET", "api/notifications") { req ->
            val userId = req.user!!["id"]
            val unreadOnly = req.int("unreadOnly", 0) == 1
            val mine = notifications.filter { it["userId"] == userId && it["dismissed"] != true }
                .filter { !unreadOnly || it["readAt"] == null }
                .sortedByDescending { it["createdAt"] as String }
            val start = req.query["cursor"]?.toIntOrNull() ?: 0
            val limit = req.int("limit", 20)
            val page = mine.drop(start).take(limit)
            val next = if (start + limit < mine.size) (start + limit).toString() else null
            ok(mapOf("success" to true, "data" to page.map { it.filterKeys { k -> k != "userId" && k != "dismissed" } }, "nextCursor" to next))
        }

        route("GET", "api/notifications/unread-count") { req ->
            val count = notifications.count { it["userId"] == req.user!!["id"] && it["dismissed"] != true && it["readAt"] == null }
            ok(mapOf("success" to true, "data" to mapOf("unreadCount" to count)))
        }

        route("POST", "api/notifications/read-all") { req ->
            val unread = notifications.filter { it["userId"] == req.user!!["id"] && it["readAt"] == null && it["dismissed"] != true }
            unread.forEach { it["readAt"] = now() }
            ok(mapOf("success" to true, "data" to mapOf("updatedCount" to unread.size)))
        }

        route("POST", "api/notifications/{id}/read") { req ->
            val item = notifications.firstOrNull { it["id"] == req.params["id"] && it["userId"] == req.user!!["id"] }
                ?: return@route fail(404, "Notification not found")
            val changed = item["readAt"] == null
            if (changed) item["readAt"] = now()
            ok(mapOf("success" to true, "data" to mapOf("changed" to changed)))
        }

        route("DELETE", "api/notifications/{id}") { req ->
            val item = notifications.firstOrNull { it["id"] == req.params["id"] && it["userId"] == req.user!!["id"] }
                ?: return@route fail(404, "Notification not found")
            item["dismissed"] = true
            ok(mapOf("success" to true, "data" to mapOf("dismissed" to true)))
        }

        route("POST", "api/notifications/endpoints") { req ->
            val token = req.str("token").orEmpty()
            if (token.isBlank()) return@route fail(400, "token is required")
            val existing = endpoints.firstOrNull { it["token"] == token }
            val row = existing ?: mutableMapOf<String, Any?>("id" to nextId("endpoint")).also { endpoints += it }
            row.putAll(toRow(req.body))
            row["userId"] = req.user!!["id"]
            row["revoked"] = false
            ok(mapOf("success" to true, "data" to mapOf("endpointId" to row["id"])))
        }

        route("DELETE", "api/notifications/endpoints/{id}") { req ->
            val row = endpoints.firstOrNull { it["id"] == req.params["id"] && it["userId"] == req.user!!["id"] && it["revoked"] != true }
            row?.set("revoked", true)
            ok(mapOf("success" to true, "data" to mapOf("removed" to (row != null))))
        }

        route("GET", "downloads/android/release/latest.json", auth = false) { ok(release) }
    }

    /** Adds an inbox notification for [userId], as the server's own events would. */
    fun notify(userId: String, eventType: String, title: String, body: String, deepLink: String? = null): Row {
        val row = mutableMapOf<String, Any?>(
            "id" to nextId("ntf"), "userId" to userId, "eventType" to eventType, "severity" to "info",
            "title" to title, "body" to body, "deepLink" to deepLink, "params" to emptyMap<String, Any>(),
            "readAt" to null, "deliveredAt" to now(), "createdAt" to now(),
        )
        notifications += row
        return row
    }

    // ---- seed helpers ----

    private fun rows(name: String): MutableList<Row> =
        seed.getAsJsonArray(name)?.map { toRow(it.asJsonObject) }?.toMutableList() ?: mutableListOf()

    @Suppress("UNCHECKED_CAST")
    fun toRow(json: JsonObject?): Row =
        if (json == null) mutableMapOf() else gson.fromJson(json, LinkedHashMap::class.java) as Row
}
