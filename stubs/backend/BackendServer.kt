// Stand-in for the app's backend server, which can't be had here: a small working replacement
// that answers each call of app.taltavan.service.ApiService, doing the work on the request.
// - GET config: the login ways, links, IP details and countries of config.json beside this file.
// - POST login/code: a new requestId and code for the FCM token gcmId; FCM can't reach this machine,
//   so the push it would send is printed and kept in [pushes]: deliver it through
//   FirebaseNotificationService.onMessageReceived.
// - POST v1/login/device: the code must be the one given for that requestId (else 403).
// - POST login/device, login/google, login/truecaller: a non-empty device id or token.
// A login makes a new account the first time an identity is seen (newUser true). Errors answer
// {"reason": ...} with a 4xx status. Flags are served from flags/ beside config.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class BackendServer(port: Int = 8089, private val configFile: File = File("stubs/backend/config.json")) {
    private class Refusal(val status: Int, reason: String) : Exception(reason)

    private val gson = Gson()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val codes = ConcurrentHashMap<String, String>()
    private val accounts = ConcurrentHashMap<String, Long>()
    private val lastAccountId = AtomicLong(1000)
    val pushes = CopyOnWriteArrayList<Map<String, String>>()
    val requestHeaders = CopyOnWriteArrayList<Headers>()

    init {
        handle("/config") { _, _ -> JsonParser.parseString(configFile.readText()) }
        handle("/login/code") { exchange, _ ->
            val gcmId = exchange.requestURI.query.orEmpty().split('&')
                .firstOrNull { it.startsWith("gcmId=") }?.substringAfter('=').orEmpty()
            if (gcmId.isEmpty()) throw Refusal(400, "gcmId is required")
            val requestId = UUID.randomUUID().toString()
            val code = (100000 + random.nextInt(900000)).toString()
            codes[requestId] = code
            val push = mapOf("requestId" to requestId, "gcmCode" to code)
            pushes += push
            println("Push to FCM token '$gcmId': $push")
            mapOf("requestId" to requestId)
        }
        handle("/v1/login/device") { _, body ->
            val requestId = field(body, "requestId")
            if (codes[requestId] != field(body, "gcmCode")) throw Refusal(403, "Invalid login code")
            val account = login("device:" + field(body, "deviceId"))
            codes.remove(requestId)
            account
        }
        handle("/login/device") { _, body -> login("device:" + field(body, "deviceId")) }
        handle("/login/google") { _, body -> login("google:" + field(body, "payload")) }
        handle("/login/truecaller") { _, body -> login("truecaller:" + field(body, "payload")) }
        server.createContext("/flags/") { exchange ->
            val flag = File(configFile.parentFile, "flags/" + File(exchange.requestURI.path).name)
            if (flag.isFile) send(exchange, 200, "image/png", flag.readBytes()) else send(exchange, 404, "text/plain", ByteArray(0))
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun field(body: JsonObject, name: String): String {
        val value = body.get(name)?.takeUnless { it.isJsonNull }?.asString
        if (value.isNullOrEmpty()) throw Refusal(400, "$name is required")
        return value
    }

    private fun login(identity: String): Map<String, Any> {
        var newUser = false
        val id = accounts.computeIfAbsent(identity) {
            newUser = true
            lastAccountId.incrementAndGet()
        }
        // No profile details are kept here, so every account's details are empty.
        return mapOf("id" to id, "authToken" to UUID.randomUUID().toString(), "streamer" to false, "isEmpty" to true, "newUser" to newUser)
    }

    private fun handle(path: String, answer: (HttpExchange, JsonObject) -> Any) {
        server.createContext(path) { exchange ->
            requestHeaders += exchange.requestHeaders
            val (status, result) = try {
                val text = exchange.requestBody.reader().readText()
                200 to answer(exchange, if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject)
            } catch (e: Refusal) {
                e.status to mapOf("reason" to e.message)
            } catch (e: Exception) {
                400 to mapOf("reason" to "Bad request: ${e.message}")
            }
            send(exchange, status, "application/json", gson.toJson(result).toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8089
    BackendServer(port).start()
    println("Backend stand-in on http://localhost:$port/")
}
