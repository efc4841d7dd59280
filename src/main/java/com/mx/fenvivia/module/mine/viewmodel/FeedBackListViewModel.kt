/*
 * Loads the feedback list. loadList asks a repository that was built with listLiveData, so
 * observers of that field see whatever the repository stores.
 */
package com.mx.fenvivia.module.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mx.fenvivia.module.mine.model.FeedBackListEntity
import com.mx.fenvivia.module.mine.repository.FeedBackListRepository

class FeedBackListViewModel : ViewModel() {

    val listLiveData: MutableLiveData<FeedBackListEntity> = MutableLiveData()
    private val repository: FeedBackListRepository = FeedBackListRepository(listLiveData)

    fun loadList() {
        repository.getList()
    }
}
