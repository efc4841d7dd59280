/*
 * Stand-in for DSBridge's DWebView (wendu.dsbridge, not served by any registry). Like the real one it keeps
 * each object added with addJavascriptObject under its namespace and lets the page call their
 * @JavascriptInterface methods through the "_dsbridge" interface ("namespace.method", one argument);
 * callHandler hands a call to the page's handler. On Robolectric no page script runs, so the calls handed
 * to the page are also kept in handlerCalls, and a run reaches the kept objects with getJavascriptObject.
 */
package wendu.dsbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

open class DWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private val javaScriptNamespaceInterfaces = HashMap<String, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Every call handed to the page: the handler name followed by its arguments. */
    val handlerCalls: MutableList<List<Any?>> = mutableListOf()

    init {
        settings.javaScriptEnabled = true
        super.addJavascriptInterface(object {
            @JavascriptInterface
            fun call(methodName: String, argStr: String?): String = this@DWebView.call(methodName, argStr)
        }, "_dsbridge")
    }

    fun addJavascriptObject(obj: Any?, namespace: String?) {
        if (obj != null) javaScriptNamespaceInterfaces[namespace ?: ""] = obj
    }

    fun getJavascriptObject(namespace: String?): Any? = javaScriptNamespaceInterfaces[namespace ?: ""]

    /** What the page's dsBridge.call(method, arg) reaches: answers {"code":0,"data":result}, or code -1. */
    internal fun call(methodName: String, argStr: String?): String {
        val ret = JSONObject().put("code", -1)
        try {
            val dot = methodName.lastIndexOf('.')
            val target = javaScriptNamespaceInterfaces[if (dot < 0) "" else methodName.substring(0, dot)] ?: return ret.toString()
            val name = methodName.substring(dot + 1)
            val arg = argStr?.let { JSONObject(it).opt("data") } ?: JSONObject.NULL
            val method = target.javaClass.methods.firstOrNull {
                it.name == name && it.parameterTypes.size == 1 && it.isAnnotationPresent(JavascriptInterface::class.java)
            } ?: return ret.toString()
            ret.put("code", 0).put("data", method.invoke(target, arg))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }

    fun callHandler(method: String, args: Array<out Any?>?) {
        handlerCalls.add(listOf<Any?>(method) + (args?.toList() ?: emptyList()))
        val message = JSONObject().put("method", method).put("data", JSONArray(args?.toList() ?: emptyList<Any?>()).toString())
        val script = "window._handleMessageFromNative($message)"
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
        else mainHandler.post { evaluateJavascript(script, null) }
    }
}
