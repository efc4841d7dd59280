/*
 * Shows the about screen: a toolbar whose back button pops the router, a version label filled from
 * Constants.VERSION, and two links that push the /module_mine/index/secrets route with a url
 * parameter. Which url each link sends depends on Constants.DYNAMIC_REVIEW_STATE at tap time. The
 * view wiring runs on the first-visible callback, after onCreateView has inflated the layout.
 */
package com.mx.fenvivia.module.mine.component

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import configs.Constants
import configs.H5
import kotlinx.android.synthetic.main.fragment_about_us.*

/**
 * 关于我们
 */
@Route(path = "/module_mine/index/about")
class AboutFragment:BaseFragment() {

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView(){
        toolbar.setNavigationOnClickListener{
            router.back()
        }
        name_toolbar.setText(R.string.title_about_us)
        // The flag is checked inside the click handler, so it is read on every tap, not once when
        // the listener is set, and picks the HW_ or the normal url.
        text_user_agreement.setOnClickListener {
            if (Constants.DYNAMIC_REVIEW_STATE){
                //华为审核版本协议
                router.push("/module_mine/index/secrets", mapOf(Pair("url", H5.HW_USER_AGREEMENT)))
            }else{
                //正常版本协议
                router.push("/module_mine/index/secrets", mapOf(Pair("url", H5.USER_AGREEMENT)))
            }
        }
        text_privacy_policy.setOnClickListener {
            if (Constants.DYNAMIC_REVIEW_STATE){
                //华为审核版本隐私政策
                router.push("/module_mine/index/secrets", mapOf(Pair("url", H5.HW_PRIVACE_POLICY)))
            }else{
                //正常版本隐私政策
                router.push("/module_mine/index/secrets", mapOf(Pair("url", H5.PRIVACE_POLICY)))
            }
        }

        text_version.text = Constants.VERSION
    }

    private fun goToMarket(){
        val uri: Uri = Uri.parse("market://details?id=${BaseApplication.app.packageName}")
        val intent = Intent(Intent.ACTION_VIEW,uri)
        startActivity(intent)
    }
}
