/*
 * Sends one feedback entry and reports the outcome by toast. Only an error code of 0 posts a
 * result to the shared LiveData; any other code or a network failure leaves the page open.
 */
package com.mx.fenvivia.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.mx.fenvivia.module.mine.model.FeedBackEditEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp

/**
 * 提交意见反馈（内容、联系方式、图片地址）；成功后发出 action 2 关闭页面。
 */
class FeedBackEditRepository(private val liveData: MutableLiveData<FeedBackEditEntity>) {

    fun sendFeedBack(content: String, way: String, imgUrl: String) {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/feedback/save"
            data = mapOf(
                "content" to content,
                "way" to way,
                "img_url" to imgUrl
            )
            then {
                if (it.getErrorCode() == 0) {
                    ToastUtils.toast("提交成功，感谢您的反馈")
                    // postValue works whichever thread runs the callback. The submitted imgUrl is
                    // carried back with the result.
                    liveData.postValue(FeedBackEditEntity(action = 2, imgUrl = imgUrl))
                } else {
                    ToastUtils.toast("提交失败，${it.getErrorMessage()}")
                }
            }
            catch { ToastUtils.toast("提交失败，网络错误") }
        }
    }
}
