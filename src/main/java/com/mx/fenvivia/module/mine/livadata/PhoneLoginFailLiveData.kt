/*
 * Exposes the private MutableLiveData read-only. postValue works from any thread, and a new
 * observer receives the last value at once.
 */
package com.mx.fenvivia.module.mine.livadata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 手机登录失败（如账号已注销）时发出 true，手机登录页据此隐藏加载框。
 */
object PhoneLoginFailLiveData {
    private val data = MutableLiveData<Boolean>()

    val liveData: LiveData<Boolean>
        get() = data

    fun postValue(value: Boolean) = data.postValue(value)
}
