package configs

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import data.BaseEntity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Base of the app server's paths unless a request sets its own baseURL. */
const val BASE_URL = "https://api.app-service.example/"

internal val httpGson = Gson()

private val JSON: MediaType = MediaType.get("application/json; charset=utf-8")

/** The one OkHttp client of [Http]; its requests go through [Server.interceptor]. */
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .addInterceptor(Server.interceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * One request: `post { url = "common/user"; data = mapOf(..); then { .. }; catch { .. } }`.
 * [url] is relative to [baseURL] (or a full URL). With [synch] the call runs on the calling thread and
 * returns the response (null when the server cannot be reached); otherwise [then] gets the response
 * and [catch] the failure, both on the main thread.
 */
class HttpRequest {
    var baseURL: String = BASE_URL
    var url: String = ""
    var data: Map<String, Any?> = emptyMap()
    var synch: Boolean = false
    var headers: Map<String, String> = emptyMap()
    internal var onThen: ((HttpResponse) -> Unit)? = null
    internal var onCatch: ((Throwable) -> Unit)? = null

    fun then(block: (HttpResponse) -> Unit) {
        onThen = block
    }

    fun `catch`(block: (Throwable) -> Unit) {
        onCatch = block
    }

    internal fun fullUrl(): String =
        if (url.startsWith("http://") || url.startsWith("https://")) url
        else baseURL.trimEnd('/') + "/" + url.trimStart('/')
}

/** The HTTP client of `Kue.kue.getHttp()` over the app server's envelope {error_code, error_message, data}. */
class Http {
    fun post(block: HttpRequest.(HttpRequest) -> Unit): HttpResponse? = send("POST", block)

    fun get(block: HttpRequest.(HttpRequest) -> Unit): HttpResponse? = send("GET", block)

    private fun send(method: String, block: HttpRequest.(HttpRequest) -> Unit): HttpResponse? {
        val req = HttpRequest()
        req.block(req)
        val call = try {
            okHttpClient.newCall(build(method, req))
        } catch (e: IllegalArgumentException) {
            // not a valid URL: the request fails like an unreachable server
            if (!req.synch) req.onCatch?.let { cb -> mainHandler.post { cb(e) } }
            return null
        }
        if (req.synch) {
            return try {
                call.execute().use { HttpResponse(it.code(), it.body()?.string()) }
            } catch (e: IOException) {
                null
            }
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                req.onCatch?.let { cb -> mainHandler.post { cb(e) } }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.use { HttpResponse(it.code(), it.body()?.string()) }
                if (resp.httpCode !in 200..299) {
                    onFailure(call, IOException("HTTP ${resp.httpCode} for ${call.request().url()}"))
                    return
                }
                req.onThen?.let { cb -> mainHandler.post { cb(resp) } }
            }
        })
        return null
    }

    private fun build(method: String, req: HttpRequest): Request {
        val builder = Request.Builder()
        val token = runCatching { TokenHelper.getToken(BaseApplication.app) }.getOrDefault("")
        if (token.isNotEmpty()) builder.header("Authorization", token)
        req.headers.forEach { (k, v) -> builder.header(k, v) }
        if (method == "GET") {
            val url = HttpUrl.get(req.fullUrl()).newBuilder()
            req.data.forEach { (k, v) -> url.addQueryParameter(k, v?.toString() ?: "") }
            builder.url(url.build()).get()
        } else {
            builder.url(req.fullUrl()).post(RequestBody.create(JSON, httpGson.toJson(req.data)))
        }
        return builder.build()
    }
}

/** A new client for one or more requests. */
fun newHttp(): Http = Http()

/** `getHttp(Kue.kue).post { .. }` */
fun getHttp(kue: Kue): Http = newHttp()

/** `Kue.kue.getHttp().post { .. }` */
@JvmName("kueGetHttp")
fun Kue.getHttp(): Http = newHttp()

/** The envelope's error_code: `getErrorCode(resp)`. */
fun getErrorCode(response: HttpResponse?): Int? = response?.errorCode

/** The envelope's error_code: `resp.getErrorCode()`. */
@JvmName("responseErrorCode")
fun HttpResponse.getErrorCode(): Int? = errorCode

/** The envelope's error_message ("" when none): `getErrorMessage(resp)`. */
fun getErrorMessage(response: HttpResponse?): String = response?.errorMessage ?: ""

/** The envelope's error_message ("" when none): `resp.getErrorMessage()`. */
@JvmName("responseErrorMessage")
fun HttpResponse.getErrorMessage(): String = errorMessage

/**
 * The envelope's data as [cls]. An object type comes back even when data is missing (empty), and a
 * [BaseEntity] also carries the envelope's error code and message.
 */
fun <T> HttpResponse.get(cls: Class<T>): T {
    val element = payload ?: if (cls.isPrimitive || cls.isArray || Number::class.java.isAssignableFrom(cls) ||
        cls == String::class.java || Collection::class.java.isAssignableFrom(cls)) null else JsonObject()
    @Suppress("UNCHECKED_CAST")
    val value = element?.let { httpGson.fromJson(it, cls) } as T
    if (value is BaseEntity) {
        value.errorCode = errorCode
        value.errorMessage = errorMessage
    }
    return value
}

/** The envelope's data as T, see [get]. */
inline fun <reified T> HttpResponse.get(): T = get(T::class.java)

/** The envelope's data, a JSON array, as a list of [cls] (empty when there is none). */
fun <T> getArray(response: HttpResponse?, cls: Class<T>): List<T> {
    val array = response?.payload?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
    return array.map { httpGson.fromJson(it, cls) }
}
