// Stand-in for the Beldaza server's run list (GET /runs?scope=active|recent), listening on loopback only.
package com.beldaza.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the runs each space is given (by id, latest wins) and answers {"runs": [...]}: scope
 * "active" lists running and waiting runs, "recent" completed and failed ones. A request without
 * "Authorization: Bearer <token>" gets 401, one without X-Beldaza-Space-Id or a known scope 400.
 */
class RunsServer(private val token: String) : Closeable {
  private val spaces = HashMap<String, LinkedHashMap<String, JSONObject>>()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  val requests = AtomicInteger()
  val url: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/runs", ::answer)
    server.start()
  }

  fun putRun(spaceId: String, id: String, status: String, title: String = "", needsAttention: Boolean = false,
             trigger: String = "message") = synchronized(spaces) {
    spaces.getOrPut(spaceId) { LinkedHashMap() }[id] = JSONObject()
      .put("id", id).put("status", status).put("title", title).put("needsAttention", needsAttention).put("trigger", trigger)
  }

  private fun answer(exchange: HttpExchange) {
    requests.incrementAndGet()
    val spaceId = exchange.requestHeaders.getFirst("X-Beldaza-Space-Id")
    val scope = exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("scope=") }?.substringAfter('=')
    val statuses = when (scope) {
      "active" -> setOf("running", "waiting")
      "recent" -> setOf("completed", "failed")
      else -> null
    }
    val (code, body) = when {
      exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to "{}"
      spaceId == null || statuses == null -> 400 to "{}"
      else -> 200 to synchronized(spaces) {
        val runs = spaces[spaceId]?.values?.filter { it.getString("status") in statuses } ?: emptyList()
        JSONObject().put("runs", JSONArray(runs)).toString()
      }
    }
    val bytes = body.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  override fun close() = server.stop(0)
}
