// Stub server: stands in for the two servers the app talks to, which cannot be had here - the call
// video API (CallRetrofitUtils' host, paths /call/...) and the ZT API (ZConfig.ztHost(), paths /zt/...).
// Both hosts follow the system property "calrenor.host", so one server on 127.0.0.1 answers both,
// from its own data file (system property "stubserver.data", default stubs/stub-server-data.json),
// where "{host}" stands for this server's own address. It keeps and counts what is sent to it:
// GET /stub/counts.
package com.calrenor.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

object StubServer {
    @Volatile
    private var server: HttpServer? = null
    private var host = ""
    private var data = JsonObject()
    private val counts = LinkedHashMap<String, Int>()
    private var posted = JsonArray()
    private val users = HashMap<String, Int>()

    @JvmStatic
    fun main(args: Array<String>) {
        println("Stub server: " + start(args.firstOrNull()?.toInt() ?: 8089))
    }

    /** Starts on [port] (0: any free one) with the data file read anew and nothing counted; returns the base URL. */
    fun start(port: Int = 8089): String {
        stop()
        synchronized(this) {
            data = File(System.getProperty("stubserver.data", "stubs/stub-server-data.json")).reader(Charsets.UTF_8)
                .use { JsonParser.parseReader(it).asJsonObject }
            counts.clear()
            posted = JsonArray()
            users.clear()
            server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
            host = "http://127.0.0.1:${server!!.address.port}/"
            return host
        }
    }

    // Not synchronized: HttpServer.stop waits for the request being handled, which needs the lock.
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** How many requests were counted under [key] (see /stub/counts). */
    @Synchronized
    fun count(key: String): Int = counts[key] ?: 0

    private fun params(text: String?): Map<String, String> = (text ?: "").split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun tally(key: String) {
        counts[key] = (counts[key] ?: 0) + 1
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path == "/stub/counts") {
            val all = JsonObject().apply {
                add("counts", Gson().toJsonTree(counts))
                add("posted", posted)
            }
            return send(ex, 200, all.toString().toByteArray(), "application/json; charset=utf-8")
        }
        if (path.startsWith("/media/")) return send(ex, 200, "stub media $path".toByteArray(), "application/octet-stream")
        val p = params(ex.requestURI.rawQuery) + params(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        tally(path.removePrefix("/"))
        if (ex.requestMethod == "POST") {
            posted.add(Gson().toJsonTree(mapOf("path" to path, "params" to p, "authorization" to ex.requestHeaders.getFirst("Authorization"))))
        }
        val answer: JsonElement = when (path) {
            "/call/categories" -> JsonObject().apply { add("categories", data["categories"]) }
            "/call/videos" -> {
                val all = data.getAsJsonObject("videos").getAsJsonArray(p["categoryId"]) ?: JsonArray()
                val size = p["pageSize"]?.toInt() ?: 10
                val page = p["page"]?.toInt() ?: 1
                val videos = JsonArray()
                if (page >= 1) (all.drop((page - 1) * size).take(size)).forEach { videos.add(it) }
                JsonObject().apply { add("videos", videos) }
            }
            "/call/statistics" -> JsonNull.INSTANCE.also { tally("call/statistics:${p["type"]}") }
            "/call/like" -> {
                // type 0 is a like, 1 a collect; status 1 sets, 0 cancels. The app adds its own like
                // to the count it shows, so the video's count stays as the data file has it.
                tally((if (p["status"] == "1") "" else "un") + (if (p["type"] == "1") "collect" else "like"))
                JsonNull.INSTANCE
            }
            "/zt/login" -> {
                // One user per device id; a new token for every login.
                val userId = users.getOrPut(p["deviceId"] ?: "") { 10001 + users.size }
                JsonObject().apply {
                    addProperty("token", UUID.randomUUID().toString())
                    addProperty("userId", "$userId")
                    addProperty("uk", "uk$userId")
                }
            }
            "/zt/activate" -> JsonNull.INSTANCE
            "/zt/upgrade" -> data["upgrade"]
            else -> return send(ex, 404, "not found".toByteArray(), "text/plain")
        }
        val body = JsonObject().apply {
            addProperty("code", 0)
            addProperty("msg", "ok")
            add("data", answer)
        }
        send(ex, 200, body.toString().replace("{host}", host).toByteArray(), "application/json; charset=utf-8")
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        // No kept-alive connections: a client must not wait on one after the server has stopped.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
