package com.zm.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import configs.Constants
import configs.getHttp

/** The task page's view model: binds the user's invite code on the server. */
class GameViewModel : ViewModel() {
    /** true once the server accepted the invite code, false when it refused it or the call failed. */
    val inviteResult = MutableLiveData<Boolean>()

    fun bindInviteCode() {
        Kue.kue.getHttp().post {
            url = "task/invite/bind"
            data = mapOf("invite_code" to Constants.INVITE_CODE)
            then { inviteResult.postValue(it.errorCode == 0) }
            catch { inviteResult.postValue(false) }
        }
    }
}
