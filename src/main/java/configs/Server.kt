package configs

import okhttp3.HttpUrl
import okhttp3.Interceptor

/**
 * The one server setting. Every host the code names (the app server api.app-service.example, the web
 * pages on h5.*.example, api.weixin.qq.com) is reached at [url] instead.
 */
object Server {
    const val DEFAULT_URL = "https://api.app-service.example/"

    /** Base URL of the server, ending with '/'; the system property app.server.url sets it. */
    @JvmStatic
    @Volatile
    var url: String = System.getProperty("app.server.url") ?: DEFAULT_URL
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    /** Whether [host] is one of the hosts the code names. */
    @JvmStatic
    fun isAppHost(host: String): Boolean =
        host == "api.app-service.example" || host == "api.weixin.qq.com" ||
            (host.startsWith("h5.") && host.endsWith(".example"))

    /** [original] with scheme, host and port of [url] when its host is one of the app's hosts. */
    @JvmStatic
    fun rewrite(original: HttpUrl): HttpUrl {
        if (!isAppHost(original.host())) return original
        val target = HttpUrl.get(url)
        return original.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
    }

    /** The same for a URL string; a string that is no http(s) URL comes back unchanged. */
    @JvmStatic
    fun rewrite(original: String): String = HttpUrl.parse(original)?.let { rewrite(it).toString() } ?: original

    /** Points every request to one of the app's hosts at [url]; added to every OkHttp client the app builds. */
    @JvmField
    val interceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        val target = rewrite(request.url())
        chain.proceed(if (target === request.url()) request else request.newBuilder().url(target).build())
    }
}
