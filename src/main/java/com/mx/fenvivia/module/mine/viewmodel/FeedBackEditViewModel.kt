/*
 * Tracks the result of one feedback submission. submitFeedBack passes the text, contact way and
 * image URL to a repository, and that repository was given the same LiveData that feedBackResult
 * exposes.
 */
package com.mx.fenvivia.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mx.fenvivia.module.mine.model.FeedBackEditEntity
import com.mx.fenvivia.module.mine.repository.FeedBackEditRepository

class FeedBackEditViewModel : ViewModel() {

    var resultLiveData: MutableLiveData<FeedBackEditEntity> = MutableLiveData()
    /**
     * Built with resultLiveData itself, so anything the repository writes there reaches observers
     * of feedBackResult.
     */
    private val repository: FeedBackEditRepository = FeedBackEditRepository(resultLiveData)

    val feedBackResult: LiveData<FeedBackEditEntity>
        get() = resultLiveData

    fun submitFeedBack(
        content: String,
        way: String,
        imgUrl: String
    ) {
        repository.sendFeedBack(
            content = content,
            way = way,
            imgUrl = imgUrl
        )
    }
}
