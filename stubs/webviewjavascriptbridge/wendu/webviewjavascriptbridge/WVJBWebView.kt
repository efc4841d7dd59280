/*
 * Stand-in for WebViewJavascriptBridge's WVJBWebView (package wendu.webviewjavascriptbridge), which no registry
 * serves. A WebView whose native handlers are kept by name: the page calls one through the JavaScript interface
 * "WVJBInterface" (send('{"handlerName":..,"data":..,"callbackId":..}')), a run calls one as the page would through
 * callFromPage; callHandler calls the page's handler (window.WebViewJavascriptBridge._handleMessageFromJava) and
 * the page answers through send('{"responseId":..,"responseData":..}') or, in a run, answerFromPage.
 */
package wendu.webviewjavascriptbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {

    interface WVJBResponseCallback<T> {
        fun onResult(data: T)
    }

    interface WVJBHandler<T, R> {
        fun handler(data: T, callback: WVJBResponseCallback<R>)
    }

    private val handlers = HashMap<String, WVJBHandler<*, *>>()
    private val pending = HashMap<String, WVJBResponseCallback<*>>()
    /** Calls made to the page and not answered yet: (name, data, callbackId), oldest first. */
    val sentToPage = mutableListOf<Triple<String, Any?, String>>()
    private var nextId = 0

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(object {
            @JavascriptInterface
            fun send(message: String) {
                post { receive(message) }
            }
        }, "WVJBInterface")
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler<*, *>) {
        handlers[handlerName] = handler
    }

    fun hasHandler(handlerName: String): Boolean = handlers.containsKey(handlerName)

    fun <T> callHandler(handlerName: String, data: Any?, responseCallback: WVJBResponseCallback<T>?) {
        val id = "java_cb_${++nextId}"
        if (responseCallback != null) pending[id] = responseCallback
        sentToPage.add(Triple(handlerName, data, id))
        val message = JSONObject().put("handlerName", handlerName).put("data", data ?: JSONObject.NULL).put("callbackId", id)
        toPage(message)
    }

    /** Calls the native handler [handlerName] as the page would (no data arrives as ""); false when none is registered. */
    @Suppress("UNCHECKED_CAST")
    fun callFromPage(handlerName: String, data: Any?, responseCallback: WVJBResponseCallback<Any?>? = null): Boolean {
        val handler = handlers[handlerName] as WVJBHandler<Any, Any?>? ?: return false
        handler.handler(data ?: "", responseCallback ?: object : WVJBResponseCallback<Any?> {
            override fun onResult(data: Any?) {}
        })
        return true
    }

    /** Answers, as the page would, the oldest unanswered native call of [handlerName]; false when there is none. */
    fun answerFromPage(handlerName: String, responseData: Any?): Boolean {
        val call = sentToPage.firstOrNull { it.first == handlerName } ?: return false
        answer(call.third, responseData)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun answer(id: String, responseData: Any?) {
        sentToPage.removeAll { it.third == id }
        (pending.remove(id) as WVJBResponseCallback<Any?>?)?.onResult(responseData)
    }

    private fun receive(message: String) {
        try {
            val json = JSONObject(message)
            if (json.has("responseId")) {
                answer(json.getString("responseId"), json.opt("responseData").takeIf { it != JSONObject.NULL })
                return
            }
            val callbackId = json.optString("callbackId", "")
            val data = json.opt("data")?.takeIf { it != JSONObject.NULL }?.toString()
            callFromPage(json.getString("handlerName"), data, object : WVJBResponseCallback<Any?> {
                override fun onResult(data: Any?) {
                    if (callbackId.isNotEmpty()) toPage(JSONObject().put("responseId", callbackId).put("responseData", data ?: JSONObject.NULL))
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toPage(message: JSONObject) {
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromJava(${JSONObject.quote(message.toString())})", null)
    }
}
