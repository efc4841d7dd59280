package selviria.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import wendu.dsbridge.DWebView

/**
 * A page that shows the web address given as the "__url__" argument in a DSBridge web view.
 * Subclasses give the root view, set the web view up and add their script objects in [initView].
 */
abstract class BaseBrowser : Fragment() {

    var webView: DWebView? = null
        private set

    /** The root that holds the web view; a plain FrameLayout unless a subclass inflates its own. */
    open fun createRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup =
        FrameLayout(inflater.context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = createRootView(inflater, container, savedInstanceState)
        val view = DWebView(inflater.context)
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView = view
        configureWebView(view)
        initView()
        // The page's host is one of the app's hosts, reached at the server setting.
        arguments?.getString("__url__")?.takeIf { it.isNotEmpty() }?.let { view.loadUrl(configs.Server.rewrite(it)) }
        return root
    }

    open fun configureWebView(view: DWebView) {
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
    }

    open fun initView() {
    }

    override fun onDestroy() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        super.onDestroy()
    }
}
