/*
 * Shows a web page inside this fragment's WebView, loading the `url` field, which is marked for
 * ARouter injection and defaults to empty. `onCreateView` inflates the layout and `onViewCreated`
 * then calls `initView`, so `requireView()` there always has a view. Leaving by the toolbar's
 * navigation button or by back press both post `true` to `UserAgreementLiveData.pageClosed` before
 * `router.back()`, so observers are told either way.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.zm.common.BaseFragment
import livedata.UserAgreementLiveData

@Route(path = "/module_mine/index/secrets")
class SecretsFragment : BaseFragment() {

    /**
     * `initView` reads this once, at view creation, so a value set afterwards is never loaded.
     */
    @Autowired
    @JvmField
    var url: String = ""


    private fun initView() {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener {
                // `postValue` delivers on the main thread later, so observers see it after
                // `router.back()` has already run.
                UserAgreementLiveData.pageClosed.postValue(true)
                router.back()
            }
        }
        requireView().findViewById<WebView>(R.id.contentView).apply {
            loadUrl(this@SecretsFragment.url)
            webViewClient = object : WebViewClient() {
                // Both overloads load the link in this same view and return true, so navigation
                // stays in this WebView on both older and newer API levels.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    view?.loadUrl(request?.url?.toString())
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }
            }
        }
    }

    /**
     * Repeats the toolbar handler, so pressing back also posts `pageClosed`, then returns true
     * after navigating back itself.
     */
    override fun onBackPressed(): Boolean {
        UserAgreementLiveData.pageClosed.postValue(true)
        router.back()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_secrets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
    }
}
