/*
 * Stand-in for the app's backend server (api.app-service.example, the h5 hosts and api.weixin.qq.com).
 * A small working HTTP server on 127.0.0.1 (okhttp's MockWebServer with a dispatcher of its own) that keeps
 * its own state and answers every path the app calls with the envelope {error_code, error_message, data}.
 * Each part of the app registers its paths from its own file in this folder (see the route objects).
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/** One request as the handlers see it: path without the leading slash, and every parameter it carries. */
class Req(val path: String, val method: String, val params: Map<String, String>, val json: JsonObject?, val headers: Map<String, String>, val body: String) {
    fun param(name: String): String? = params[name]
}

/** Thrown by a handler to answer with an error envelope. */
class ApiError(val code: Int, message: String) : RuntimeException(message)

object AppServer {
    val gson = Gson()
    private val handlers = LinkedHashMap<String, (Req) -> Any?>()
    private val raw = LinkedHashMap<String, (Req) -> MockResponse>()
    /** Every request the server received, in order. */
    val received = CopyOnWriteArrayList<Req>()
    private var server: MockWebServer? = null

    /** Answers [path] with the envelope around what [handler] returns (an [ApiError] gives an error envelope, a [MockResponse] goes as it is). */
    fun on(path: String, handler: (Req) -> Any?) { handlers[path.trimStart('/')] = handler }

    /** Answers [path] with the response [handler] builds itself (pages, protocols without the envelope). */
    fun onRaw(path: String, handler: (Req) -> MockResponse) { raw[path.trimStart('/')] = handler }

    /** The base URL of the running server, ending with '/'. */
    val url: String get() = start().url("/").toString()

    @Synchronized
    fun start(): MockWebServer {
        server?.let { return it }
        Routes.registerAll()
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        s.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        server = s
        return s
    }

    @Synchronized
    fun shutdown() { server?.shutdown(); server = null }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath().trimStart('/')
        val body = request.body.readUtf8()
        val params = LinkedHashMap<String, String>()
        url.queryParameterNames().forEach { params[it] = url.queryParameter(it) ?: "" }
        var json: JsonObject? = null
        if (body.startsWith("{")) {
            json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            json?.entrySet()?.forEach { (k, v) -> params[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
        } else if (body.contains("=")) {
            body.split("&").forEach {
                val kv = it.split("=", limit = 2)
                params[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
        }
        val headers = request.headers.names().associateWith { request.getHeader(it) ?: "" }
        val req = Req(path, request.method ?: "GET", params, json, headers, body)
        received.add(req)
        raw[path]?.let { return it(req) }
        val handler = handlers[path] ?: return envelope(404, "no such path: $path", null)
        return try {
            handler(req).let { it as? MockResponse ?: envelope(0, "", it) }
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", null)
        }
    }

    fun envelope(code: Int, message: String, data: Any?): MockResponse {
        val o = JsonObject()
        o.addProperty("error_code", code)
        o.addProperty("error_message", message)
        o.add("data", gson.toJsonTree(data))
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString())
    }

    /** The requests received on [path]. */
    fun requests(path: String): List<Req> = received.filter { it.path == path.trimStart('/') }
}
