// A stand-in for the app's API server, for runs and tests on this machine: it answers every
// ApiService route over HTTP on 127.0.0.1, with state seeded from stubs/api-data.json.
package apistub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class ApiStandIn(dataFile: File = File("stubs/api-data.json")) {

    /** The clock that stamps payments and expires tokens; a test may move it forward. */
    var now: () -> Long = System::currentTimeMillis

    private class Session(val user: JsonObject, val business: JsonObject, val ttlSeconds: Long, val expiresAt: Long)
    private class ApiError(val code: Int, message: String) : Exception(message)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private val businesses = users.flatMap { it.getAsJsonArray("businesses").map { b -> b.asJsonObject } }
    private val cards = data.getAsJsonObject("cards").entrySet().associate { it.key to it.value.asJsonObject }
    private val feePercent = data.str("fee_percent") ?: "0"
    /** Transactions per merchant id, newest first. */
    private val txs = data.getAsJsonObject("transactions").entrySet().associateTo(HashMap()) { (merchantId, list) ->
        merchantId to list.asJsonArray.map { it.asJsonObject }.sortedByDescending { it.str("date_created") }.toMutableList()
    }
    private var nextTxId = (txs.values.flatten().mapNotNull { it.str("id")?.toLongOrNull() }.maxOrNull() ?: 0) + 1
    private val tokens = HashMap<String, Session>()
    private var server: HttpServer? = null

    /** Starts serving on [port] (0 picks a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to route(exchange)
        } catch (e: ApiError) {
            e.code to errorBody(e.message ?: "Error")
        } catch (e: Exception) {
            400 to errorBody("Bad request: ${e.message}")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): JsonObject {
        val path = ex.requestURI.path.trimEnd('/')
        val parts = path.split('/').drop(1)
        val get = ex.requestMethod == "GET"
        val post = ex.requestMethod == "POST"
        return when {
            post && path == "/login" -> login(body(ex))
            get && path == "/v2/merchant/businesses" -> subAccounts(query(ex)["email"])
            post && path == "/merchant/tokens/create" -> switchAccount(session(ex), body(ex))
            get && path == "/v2/services/barter/merchant_id" -> merchantId(session(ex))
            get && path == "/v2/transactions/query" -> transactions(session(ex), query(ex))
            get && path.startsWith("/api/v1/barter/nfc/customer/resolve/") && parts.size == 7 -> resolveCard(parts[6])
            get && path.startsWith("/api/v1/barter/pay/merchant/resolve/") && parts.size == 8 ->
                resolveFee(parts[6], ex.requestHeaders)
            post && path == "/api/v1/barter/nfc/pay/merchant" -> pay(body(ex))
            else -> fail(404, "No route for ${ex.requestMethod} $path")
        }
    }

    // POST /login {identifier, password, token_refresh}: a token for the user's first business.
    private fun login(body: JsonObject): JsonObject {
        val user = users.find { it.str("email").equals(body.str("identifier"), ignoreCase = true) }
        if (user == null || user.str("password") != body.str("password")) fail(400, "Invalid email or password")
        val ttl = body.str("token_refresh")?.toLongOrNull() ?: 64800
        return loginResponse(user, user.getAsJsonArray("businesses")[0].asJsonObject, ttl, "Login successful")
    }

    // GET /v2/merchant/businesses?email=: the businesses (sub-accounts) of the user with that email.
    private fun subAccounts(email: String?): JsonObject {
        if (email.isNullOrEmpty()) fail(400, "email is required")
        val user = users.find { it.str("email").equals(email, ignoreCase = true) }
        val list = user?.getAsJsonArray("businesses")?.map { it.asJsonObject }.orEmpty().map {
            obj("business_name" to it.str("business_name"), "id" to it.str("id"),
                    "barter.id" to it.str("barter_id"), "barter.merchant_id" to it.str("merchant_id"))
        }
        return obj("status" to "success", "data" to list)
    }

    // POST /merchant/tokens/create {account}: a new token bound to another business of the same user.
    private fun switchAccount(session: Session, body: JsonObject): JsonObject {
        val business = session.user.getAsJsonArray("businesses").map { it.asJsonObject }
                .find { it.str("id") == body.str("account") } ?: fail(400, "Unknown account")
        return loginResponse(session.user, business, session.ttlSeconds, "Account switched")
    }

    private fun merchantId(session: Session) = obj("status" to "success", "message" to "Merchant id fetched",
            "data" to obj("id" to session.business.str("merchant_id")))

    // GET /v2/transactions/query?page=&per_page=&include_meta=: one page of the business's transactions.
    private fun transactions(session: Session, query: Map<String, String>): JsonObject {
        val page = query["page"]?.toIntOrNull() ?: 1
        val perPage = query["per_page"]?.toIntOrNull() ?: 20
        if (page < 1 || perPage < 1) fail(400, "page and per_page must be positive")
        val all = txs[session.business.str("merchant_id")].orEmpty()
        val withMeta = query["include_meta"] !in setOf("0", "false")
        val pageTxs = all.drop((page - 1) * perPage).take(perPage).map { tx ->
            if (withMeta) tx else tx.deepCopy().apply { remove("meta") }
        }
        val pageInfo = obj("total" to all.size, "current_page" to page, "total_pages" to (all.size + perPage - 1) / perPage)
        return obj("status" to "success", "data" to obj("page_info" to pageInfo, "transactions" to pageTxs))
    }

    // GET /api/v1/barter/nfc/customer/resolve/{cardId}: the customer holding that NFC card.
    private fun resolveCard(cardId: String): JsonObject {
        val card = cards[cardId.lowercase()] ?: fail(404, "Card not found")
        val fields = listOf("FirstName", "LastName", "Avatar", "customerid", "Id", "MobileNumber")
        return obj("Status" to "success", "Message" to "Customer resolved",
                "Data" to obj(*fields.map { it to (card.str(it) ?: "") }.toTypedArray()))
    }

    // GET /api/v1/barter/pay/merchant/resolve/{merchantId}/{currency}: the fee, for a known customer.
    private fun resolveFee(merchantId: String, headers: Headers): JsonObject {
        val ref = headers.getFirst("CustomerReference")
        val userId = headers.getFirst("UserId")
        cards.values.find { it.str("customerid") == ref && it.str("Id") == userId } ?: fail(400, "Unknown customer")
        if (headers.getFirst("Hash") != md5(ref + userId)) fail(400, "Invalid hash")
        if (businesses.none { it.str("merchant_id") == merchantId }) fail(400, "Unknown merchant")
        return obj("Status" to "success", "Data" to obj("FeePercent" to feePercent, "MerchantBearsFee" to false))
    }

    // POST /api/v1/barter/nfc/pay/merchant: checks PIN and balance, debits the card, records the transaction.
    private fun pay(body: JsonObject): JsonObject {
        val card = cards.values.find { it.str("Id") == body.str("userId") } ?: fail(400, "Unknown customer")
        if (card.str("PIN") != body.str("TransactionPin")) fail(400, "Incorrect PIN")
        val merchantId = body.str("MerchantId")
        val business = businesses.find { it.str("merchant_id") == merchantId } ?: fail(400, "Unknown merchant")
        val amount = body.str("TransactionAmount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
                ?: fail(400, "Invalid amount")
        val fee = body.str("Fee")?.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: fail(400, "Invalid fee")
        val balance = card.get("balance").asBigDecimal
        if (amount + fee > balance) fail(400, "Insufficient balance")
        card.addProperty("balance", balance - amount - fee)

        val reference = "BTR-" + UUID.randomUUID().toString().take(8).uppercase()
        val meta = body.get("meta")?.takeIf { it.isJsonArray }?.asJsonArray?.map {
            val name = it.asJsonObject.str("metaname") ?: ""
            obj("_key" to name, name to (it.asJsonObject.str("metavalue") ?: ""))
        }
        val tx = obj("id" to (nextTxId++).toString(), "transaction_reference" to reference,
                "amount" to amount.toPlainString(), "currency" to (body.str("Currency") ?: currencyOf(business)),
                "date_created" to utcNow(), "rave_fee" to fee.toPlainString(), "payment_entity" to "barter_nfc",
                "meta" to meta, "amount_due_merchant" to amount.toPlainString())
        txs.getOrPut(merchantId!!) { mutableListOf() }.add(0, tx)
        return obj("Status" to "success", "Message" to "Payment successful", "Reference" to reference)
    }

    private fun loginResponse(user: JsonObject, business: JsonObject, ttlSeconds: Long, message: String): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = Session(user, business, ttlSeconds, now() + ttlSeconds * 1000)
        val company = obj("business_name" to business.str("business_name"), "business_email" to business.str("business_email"),
                "business_logo" to business.str("business_logo"), "country" to business.str("country"))
        return obj("status" to "success", "message" to message, "data" to obj(
                "company" to company, "public_key" to user.str("public_key"), "encryption_key" to user.str("encryption_key"),
                "flw-auth-token" to token, "instagram_store_slug" to (user.str("instagram_store_slug") ?: ""),
                "user" to obj("id" to user.str("id"))))
    }

    /** The session of the request's flw-auth-token; missing, unknown or expired gives 401. */
    private fun session(ex: HttpExchange): Session {
        val token = ex.requestHeaders.getFirst("flw-auth-token") ?: fail(401, "Missing auth token")
        val session = tokens[token] ?: fail(401, "Invalid auth token")
        if (now() >= session.expiresAt) {
            tokens.remove(token)
            fail(401, "Auth token expired")
        }
        return session
    }

    private fun currencyOf(business: JsonObject) =
            mapOf("NG" to "NGN", "GH" to "GHS", "KE" to "KES", "UG" to "UGX", "TZ" to "TZS", "US" to "USD")[business.str("country")] ?: "NGN"

    private fun utcNow() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(now()))

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02X".format(it) }

    private fun body(ex: HttpExchange): JsonObject =
            gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java) ?: fail(400, "Missing body")

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&')
            .filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun errorBody(message: String) =
            obj("Status" to "error", "Message" to message, "status" to "error", "message" to message)

    private fun obj(vararg fields: Pair<String, Any?>) =
            JsonObject().apply { fields.forEach { (key, value) -> add(key, gson.toJsonTree(value)) } }

    private fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)
}

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

/** Runs the stand-in by hand: port args[0] (default 8080), data file args[1] (default stubs/api-data.json). */
fun main(args: Array<String>) {
    val standIn = ApiStandIn(File(args.getOrNull(1) ?: "stubs/api-data.json"))
    println("API stand-in at " + standIn.start(args.getOrNull(0)?.toInt() ?: 8080))
    Thread.currentThread().join()
}
