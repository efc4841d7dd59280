/*
 * Collects feedback text, an optional contact and an optional uploaded image address, then submits
 * them through `FeedBackEditViewModel`. The fragment observes the view model's `resultLiveData`:
 * action 1 shows the image and stores `imgUrl`, action 2 navigates back. The send button passes
 * `imgUrl`, which stays empty unless action 1 set it. `showPic` can clear `imgUrl` again.
 * `onActivityCreated` wires everything once the view exists, and `initViewModel` must run before
 * the send button is used.
 */
package com.mx.fenvivia.module.mine.component

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.viewmodel.FeedBackEditViewModel
import com.zm.common.BaseFragment
import configs.load

@Route(path = "/module_mine/index/feedback_send")
class SendFeedBackFragment: BaseFragment() {

    /**
     * `lateinit`, assigned only in `initViewModel`; `submitFeedBack` would throw if it were
     * reached before that.
     */
    private lateinit var viewmodel: FeedBackEditViewModel
    var imgUrl = "" // 上传图片返回图片地址
    private fun initViewModel() {
        // `ViewModelProviders.of(this)` scopes the view model to this fragment, so it survives
        // configuration changes with the fragment.
        viewmodel = ViewModelProviders.of(this).get(FeedBackEditViewModel::class.java)
        viewmodel.resultLiveData.observe(this, Observer {
            // Any action other than 1 or 2 is ignored.
            when (it.action) {
                1 -> {      // 显示图片
                    requireView().findViewById<ImageView>(R.id.image).load(it.imgpath)
                    // `imgpath` is used only for display; `imgUrl` is what a later submit sends.
                    imgUrl = it.imgUrl
                }
                2 -> {      // 关闭页面
                    router.back()
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initImagePicker()
        // 关闭页面
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                router.back()
            }
        }
        requireView().findViewById<ImageView>(R.id.image).apply {
            setOnClickListener {
                showPic()
            }
        }
        requireView().findViewById<TextView>(R.id.name_send).apply {
            setOnClickListener {
                //意见内容不可为空，提交时判断
                val contentText = requireView().findViewById<EditText>(R.id.content).text
                // `isNotEmpty` counts whitespace, so a content of only spaces (length 2, for
                // example) still passes and is submitted.
                if (contentText.isNotEmpty()) {
                    // The content field is read again, this time as a String for the submit call.
                    var content = requireView().findViewById<EditText>(R.id.content).text.toString()
                    var contact = requireView().findViewById<EditText>(R.id.contact).text.toString()
                    viewmodel
                        .submitFeedBack(
                            content,
                            contact,
                            imgUrl
                        )
                } else { // 没有输入内容
                    toast("您还未填写意见反馈内容")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    // 图片选择框
    fun showPic() {
        val dialog = Dialog(requireContext())
        val parent = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_feedback_pic, null)
        dialog.setContentView(parent)
        // The window attributes are edited and then assigned back to the window, so that the
        // dialog fills the width and sits at the bottom of the screen.
        val params = dialog.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = params
        // The delete option is made visible only when an uploaded image address is stored;
        // otherwise the layout's own visibility stays.
        if (!TextUtils.isEmpty(imgUrl)) {
            parent.findViewById<TextView>(R.id.delete_photo).visibility = View.VISIBLE
            parent.findViewById<TextView>(R.id.delete_photo).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.icon_camera)
                // Clearing the address means the next submit sends an empty image address and the
                // camera icon shows again.
                imgUrl = ""
                dialog.dismiss()
            }
        }
        parent.findViewById<TextView>(R.id.choose_photo).setOnClickListener {
            dialog.dismiss()
        }
        parent.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // 图集Init
    private fun initImagePicker() {

    }
}
