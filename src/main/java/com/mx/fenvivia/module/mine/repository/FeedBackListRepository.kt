/*
 * Asks the server for the submitted feedback and posts the parsed FeedBackListEntity to the
 * LiveData passed in. A nonzero error code or a network failure only shows a toast, and the
 * LiveData keeps its earlier value.
 */
package com.mx.fenvivia.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.mx.fenvivia.module.mine.model.FeedBackListEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.get
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp

/**
 * 读取已提交的意见反馈列表。
 */
class FeedBackListRepository(private val liveData: MutableLiveData<FeedBackListEntity>) {

    fun getList() {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/feedback/list"
            then {
                if (it.getErrorCode() == 0) {
                    liveData.postValue(it.get<FeedBackListEntity>())
                } else {
                    ToastUtils.toast(it.getErrorMessage())
                }
            }
            catch { ToastUtils.toast("获取反馈失败，网络错误") }
        }
    }
}
