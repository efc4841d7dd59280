/*
 * Builds Retrofit services for the app's Gson and JSONObject calls. getApi joins one OkHttpClient,
 * the ApiCall adapter and two converters into a new Retrofit; each request a service method makes
 * is wrapped in RetrofitApiCall, which relays the answer or failure through a main-thread Handler.
 */
package base.net.http.api

import android.os.Handler
import android.os.Looper
import net.ApiCallback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import web.ApiCall
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit services whose methods return [ApiCall]: bodies and answers are Gson models or
 * org.json.JSONObject, and callbacks arrive on the main thread.
 */
class HttpApi {

    /**
     * One client for every service this instance builds: the Server interceptor sees each request,
     * and a connect or read that waits past 15 seconds fails.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(configs.Server.interceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * A new Retrofit and service on every call, none kept; JsonObjectFactory is added before Gson
     * so it claims JSONObject types and Gson takes all others.
     */
    fun <T> getApi(service: Class<T>, host: String): T =
        Retrofit.Builder()
            .baseUrl(host)
            .client(client)
            .addCallAdapterFactory(ApiCallAdapterFactory)
            .addConverterFactory(JsonObjectFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)

    private object JsonObjectFactory : Converter.Factory() {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        // Returning null for any other type lets Retrofit ask the next factory, here Gson.
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { RequestBody.create(JSON, it.toString()) } else null

        // Reads the whole body as text and closes it; text that isn't a JSON object throws
        // JSONException, which Retrofit reports to onFailure.
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } } else null
    }

    private object ApiCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Null lets Retrofit look for another adapter when the return type isn't ApiCall.
            if (getRawType(returnType) != ApiCall::class.java) return null
            // For ApiCall<UserInfo> the body type is UserInfo; the return type must carry its type
            // argument for this cast to hold.
            val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, ApiCall<Any>> {
                override fun responseType(): Type = responseType
                override fun adapt(call: Call<Any>): ApiCall<Any> = RetrofitApiCall(call)
            }
        }
    }

    private class RetrofitApiCall<T>(private val call: Call<T>) : ApiCall<T> {
        /**
         * Each wrapped call has its own main-thread Handler, so callbacks run on the UI thread
         * whatever thread OkHttp answered on.
         */
        private val main = Handler(Looper.getMainLooper())

        override fun enqueue(callback: ApiCallback<T>) {
            call.enqueue(object : Callback<T> {
                override fun onResponse(c: Call<T>, response: Response<T>) {
                    // Hands back the wrapper, not the Retrofit call; HTTP error statuses arrive
                    // here too, only transport and conversion failures reach onFailure.
                    main.post { callback.onResponse(this@RetrofitApiCall, response) }
                }

                override fun onFailure(c: Call<T>, t: Throwable) {
                    main.post { callback.onFailure(this@RetrofitApiCall, t) }
                }
            })
        }

        override fun cancel() = call.cancel()

        override val isCanceled: Boolean
            get() = call.isCanceled
    }
}
