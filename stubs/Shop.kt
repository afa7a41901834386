// Stand-in for the shop's HTTP API, the server that TelrelinApiService calls: every endpoint, with
// its state in memory, seeded from stubs/shop.json (the issued cards and the redirect coupons).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID

/**
 * Serves an in-memory imitation of the shop's JSON API on a loopback port: handle parses the query
 * string and the JSON body, route dispatches on method plus path under a lock on the shop, and a
 * thrown Failure becomes its status code with a message object. Accounts, issued coupon codes and
 * claim history start empty and live only in memory, while cards and redirect coupons come from
 * the seed file. The server is created once and reused, and each open swaps in a freshly seeded
 * Shop and points telrelin.baseUrl at that port.
 */
class Shop(dataFile: File = File("stubs/shop.json")) {
    private class Account(val id: Int, var cardKey: String, val fullname: String, val email: String, val password: String)
    private class Failure(val code: Int, message: String) : Exception(message)

    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val cards = data.getValue("cards").jsonArray.map { it.jsonObject }.associateBy { it.text("card_key") }
    private val accounts = mutableListOf<Account>()
    private val timRodina = mutableMapOf<Int, String>()
    private val gamivo = mutableListOf<Pair<Int, JsonObject>>()

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content.orEmpty()

    private fun account(id: Int?) = accounts.find { it.id == id } ?: throw Failure(404, "Používateľ neexistuje.")

    private fun freeCard(key: String): String {
        if (key !in cards) throw Failure(404, "Karta $key neexistuje.")
        if (accounts.any { it.cardKey == key }) throw Failure(409, "Karta $key je už zaregistrovaná.")
        return key
    }

    private fun code(prefix: String) = prefix + UUID.randomUUID().toString().take(8).uppercase()

    private fun user(a: Account): JsonObject {
        val card = cards.getValue(a.cardKey)
        return buildJsonObject {
            put("id", a.id)
            put("fullname", a.fullname)
            put("email", a.email)
            put("card_key", a.cardKey)
            for (key in listOf("school", "birth_date", "validity", "expiration_date", "is_suspended", "suspension_reason")) {
                put(key, card[key] ?: JsonNull)
            }
            put("days_to_expiration", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(card.text("expiration_date"))))
        }
    }

    private fun route(call: String, query: Map<String, String>, body: JsonObject, host: String): JsonElement {
        val userId = query["userId"]?.toIntOrNull() ?: body["userId"]?.jsonPrimitive?.int
        return when (call) {
            "GET /api/panel" -> user(account(userId))
            "POST /api/panel/register" -> {
                val fields = listOf("card_key", "fullname", "email", "password").map { body.text(it) }
                if ("" in fields) throw Failure(400, "Všetky polia sú povinné.")
                val (cardKey, fullname, email, password) = fields
                freeCard(cardKey)
                if (accounts.any { it.email == email }) throw Failure(409, "Email $email je už použitý.")
                accounts += Account(accounts.size + 1, cardKey, fullname, email, password)
                buildJsonObject { put("message", "Účet pre $email bol vytvorený.") }
            }
            "POST /api/panel/login" -> {
                val a = accounts.find { it.email == body.text("email") && it.password == body.text("password") }
                    ?: throw Failure(401, "Nesprávny email alebo heslo.")
                val card = cards.getValue(a.cardKey)
                if (card.text("is_suspended") == "1") throw Failure(403, card.text("suspension_reason"))
                buildJsonObject { put("user", user(a)) }
            }
            "POST /api/wallet" -> {
                val a = account(body["user"]?.jsonObject?.get("id")?.jsonPrimitive?.int)
                buildJsonObject { put("saveUrl", "http://$host/wallet/save/${a.cardKey}") }
            }
            "POST /api/panel/card/renew" -> {
                val a = account(userId)
                a.cardKey = freeCard(body.text("newCardKey"))
                user(a)
            }
            "GET /api/cupons" -> {
                val held = timRodina[account(userId).id] ?: throw Failure(404, "Žiadny kupón.")
                buildJsonObject { put("code", held) }
            }
            "POST /api/cupons/claim" -> {
                val id = account(userId).id
                if (id in timRodina) throw Failure(409, "Kupón už bol vydaný.")
                buildJsonObject { put("code", code("TR-").also { timRodina[id] = it }) }
            }
            "GET /api/cupons/redirect" -> data.getValue("redirect_coupons")
            "GET /api/gamivo/history" -> {
                val id = account(userId).id
                JsonArray(gamivo.filter { it.first == id }.map { it.second })
            }
            "POST /api/gamivo/claim" -> {
                val id = account(userId).id
                val type = body.text("type").ifEmpty { throw Failure(400, "Chýba typ kupónu.") }
                buildJsonObject {
                    put("id", gamivo.size + 1)
                    put("code", code("GV-"))
                    put("type", type)
                }.also { gamivo += id to it }
            }
            else -> throw Failure(404, "Neznáma adresa.")
        }
    }

    private fun handle(exchange: HttpExchange) {
        val (code, answer) = try {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            val text = exchange.requestBody.reader().readText()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            synchronized(this) {
                200 to route("${exchange.requestMethod} ${exchange.requestURI.path}", query, body, exchange.requestHeaders.getFirst("Host"))
            }
        } catch (e: Failure) {
            e.code to buildJsonObject { put("message", e.message) }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @Volatile private var current: Shop? = null
        private val server by lazy {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { current!!.handle(it) }
                start()
            }
        }

        /** Serves a newly seeded shop on this machine and points the app at it (telrelin.baseUrl). */
        fun open() {
            current = Shop()
            System.setProperty("telrelin.baseUrl", "http://127.0.0.1:${server.address.port}")
        }
    }
}
