/*
 * Shows a feedback form reached through the router and wires its back icon and commit button once
 * the fragment is first visible. Submitting reads the trimmed text from the input field and
 * rejects empty input with a toast. Otherwise it posts the text as "content" to the remote send
 * endpoint. On success it shows a toast and navigates back; on failure it shows the server's error
 * message.
 */
package com.zm.module.walk.component.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.walk.R
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp

@Route(path = "/control/feedback")
class ControlFeedbackFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.fragment_feedback_device, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Listeners are attached here rather than in onCreateView, and only once, after the view
        // that requireView returns already exists.
        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
        requireView().findViewById<Button>(R.id.btn_commit).setOnClickListener {
            submit()
        }
    }

    private fun requestFeedback(feedback: String) {
        Kue.kue.getHttp().post { request ->
            request.url = "remote/send"
            request.data = mapOf(Pair("content", feedback))
            request.then { response ->
                val code = response.getErrorCode()
                // Only an error code of exactly 0 counts as success; a missing code goes to the
                // failure branch.
                if(code != null && code == 0) {
                    toast("反馈成功")
                    router.back()
                } else {
                    toast("反馈失败: ${response.getErrorMessage()}")
                }
            }
        }
    }

    private fun submit() {
        // A null anywhere in this chain, such as a missing view, yields null, which the check
        // below treats like empty input; whitespace-only input trims to empty too.
        val feedback = view?.findViewById<EditText>(R.id.et_feedback)?.text?.toString()?.trim()
        if (feedback.isNullOrEmpty()) {
            toast("请输入反馈内容!")
        } else {
            requestFeedback(feedback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
