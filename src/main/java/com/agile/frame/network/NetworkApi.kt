/*
 * Makes the device part's Retrofit services through one shared instance. getApi builds each
 * service once per interface and base URL and then reuses it, all on one OkHttpClient. JSONObject
 * request bodies go out as JSON text and String answers come back raw through the scalars
 * converter. Service methods return NetCall, and its wrapper passes retrofit's callbacks straight
 * on without posting them anywhere.
 */
package com.agile.frame.network

import http.NetCall
import http.NetCallback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/** Builds the Retrofit services of the device part: JSONObject bodies go out as JSON, answers come back as text. */
class NetworkApi private constructor() {

    /**
     * Shared by every cached service: the Server interceptor and the 15-second connect and read
     * limits hold for all device calls.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(configs.Server.interceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val services = HashMap<String, Any>()

    /**
     * Synchronized so two threads asking for one key at once get the same service, not two.
     */
    @Synchronized
    fun <T> getApi(service: Class<T>, baseUrl: String): T {
        // DeviceApi on base URL B is stored under "app.device.DeviceApi|" + B, so the same
        // interface on another host gets its own service.
        val key = service.name + "|" + baseUrl
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(key) {
            // The body factory comes first so JSONObject bodies never reach the scalars converter,
            // which handles strings and primitives only.
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(NetCallAdapterFactory)
                .addConverterFactory(JsonObjectBodyFactory)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(service) as Any
        } as T
    }

    companion object {
        /**
         * Created on first use; Kotlin's lazy is synchronized by default, so every caller sees one
         * instance.
         */
        private val shared by lazy { NetworkApi() }

        /** The shared instance. */
        fun getInstance(): NetworkApi = shared
    }

    /** Sends an org.json.JSONObject body as its JSON text. */
    private object JsonObjectBodyFactory : Converter.Factory() {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        /**
         * Null for any other type passes it on to the scalars converter.
         */
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { RequestBody.create(JSON, it.toString()) } else null
    }

    /** Hands out a retrofit Call as an http.NetCall. */
    private object NetCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != NetCall::class.java) return null
            // NetCall<String> yields String, which the scalars converter reads as the raw response
            // text.
            val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, NetCall<Any>> {
                override fun responseType(): Type = responseType
                override fun adapt(call: Call<Any>): NetCall<Any> = RetrofitNetCall(call)
            }
        }
    }

    private class RetrofitNetCall<T>(private val call: Call<T>) : NetCall<T> {
        override fun enqueue(callback: NetCallback<T>) {
            call.enqueue(object : Callback<T> {
                // HTTP error statuses come to onResponse too; the callback gets the wrapper and
                // runs on whatever thread retrofit delivers on.
                override fun onResponse(c: Call<T>, response: Response<T>) = callback.onResponse(this@RetrofitNetCall, response)
                override fun onFailure(c: Call<T>, t: Throwable) = callback.onFailure(this@RetrofitNetCall, t)
            })
        }
    }
}
