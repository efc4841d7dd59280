/*
 * A plain AppCompatActivity, outside BaseActivity's fragment stack, that shows a titled web page
 * taken from its launching intent. On leaving, it tells UserAgreementLiveData.pageClosed that the
 * page closed.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import livedata.UserAgreementLiveData

/**
 * 协议 / 隐私政策页（Activity 形式）：extras title、url，链接都在本页 WebView 内打开。
 */
@Route(path = "/module_mine/index/secrets_hw")
class SecretsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secrets)
        // The title extra is optional; without it the layout's own toolbar text stays.
        intent.getStringExtra("title")?.let { findViewById<TextView>(R.id.name_toolbar)?.text = it }
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onBackPressed() }
        findViewById<WebView>(R.id.contentView)?.apply {
            // Both overloads are overridden because newer systems call the WebResourceRequest form
            // and older ones the String form. Each loads the link itself and returns true, so no
            // outside browser is opened.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    request?.url?.toString()?.let { view?.loadUrl(it) }
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.let { view?.loadUrl(it) }
                    return true
                }
            }
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }

    override fun onBackPressed() {
        // The toolbar arrow also calls this method, so the signal is posted for either way out,
        // and before super finishes the activity.
        UserAgreementLiveData.pageClosed.postValue(true)
        super.onBackPressed()
    }
}
