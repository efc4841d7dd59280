/*
 * Manages the signed-in user on top of a repository and event bus that every instance shares
 * through the companion object. Calling resetUserInfoTrigger makes mappedUserInfo fetch the user,
 * and each non-null result is passed to MineService, saved to the local database and signalled
 * through UserLiveData. Contact QQ, VIP info and phone-binding results are fetched on GlobalScope
 * and posted into LiveData fields. The remaining methods forward to the repository.
 */
package com.mx.fenvivia.module.mine.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.mx.fenvivia.module.mine.repository.UserInfoRepository
import com.mx.fenvivia.module.mine.service.MineService

import data.BaseEntity
import data.UserInfoEntity
import data.VipInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

import livedata.UserLiveData

/**
 * 这个类用于管理用户界面中的用户信息，它通过ViewModel架构获取和维护用户数据。
 *
 * 类中提供了多个LiveData来持有不同的用户数据，包括用户信息、合同QQ、VIP信息，以及绑定手机号的API结果。
 * 同时提供了一系列的操作来支持用户信息的获取、更新和删除。
 *
 * 这里通过mappedUserInfo LiveData来将userInfoTrigger触发的用户信息数据映射成用户信息实体，
 * 然后又通过withContext调度到IO线程来执行耗时操作，如数据库操作等。
 */
class UserInfoViewModel : ViewModel(), CoroutineScope {

    /**
     * With SupervisorJob, one failed child does not cancel the others, and a plain launch starts
     * on Dispatchers.Main.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    companion object {
        private val userInfoBus: Observable<UserInfoEntity> =
            LiveEventBus.get("userInfo", UserInfoEntity::class.java)

        /**
         * Created once per process, so all view models share this repository and bus.
         */
        private val repository = UserInfoRepository(userInfoBus)

        fun getRepository(): UserInfoRepository {
            return repository
        }

        // 定义键值
        const val STATE_IDLE = 0
        const val STATE_LOADING = 1
        const val STATE_LOADED = 2
    }


    var vipInfo = MutableLiveData<VipInfo>()
    val userInfo = MutableLiveData<UserInfoEntity>()
    private var contactQQ = MutableLiveData<String>()
    private val retryCount = MutableLiveData<Int>()
    val bindResult = MutableLiveData<BaseEntity>()

    val contactQQLive: LiveData<String>
        get() = contactQQ

    val userInfoBus: Observable<UserInfoEntity>
        get() = Companion.userInfoBus

    // 写入0时重新加载用户信息
    private var userInfoTrigger = MutableLiveData<Int>()

    // mappedUserInfo LiveData。它依赖于userInfoTrigger和updateDb
    object UserInfoLiveDataMapper : Function<Int, LiveData<UserInfoEntity>> {
        override fun apply(input: Int): LiveData<UserInfoEntity> {
            return getRepository().getUserInfo()
        }
    }
    /**
     * The map block runs only while mappedUserInfo has an active observer, so nothing is fetched
     * or saved unless something observes it; a null user passes through without being saved.
     */
    val mappedUserInfo: LiveData<UserInfoEntity> =
        Transformations.map(Transformations.switchMap(userInfoTrigger, UserInfoLiveDataMapper)) {
            it?.let { launch { updateUser(it) } }
            it
        }

    fun bindPhoneAsync(phoneNumber: String, safeCode: String) {
        // GlobalScope is not tied to job, so onCleared does not stop this call; postValue is used
        // because the coroutine runs off the main thread.
        GlobalScope.launch {
            val result = getRepository().bindPhoneNumber(phoneNumber, safeCode)
            bindResult.postValue(result)
        }
    }


    fun bindPhoneNumber2(phoneNumber: String, safeCode: String) {
        repository.bindPhoneNumber(phoneNumber, safeCode)
    }

    fun bindWechat(code: String, type: String) =
        repository.bindWechat(code, type)

    fun fetchContactQQ() {
        GlobalScope.launch {
            val contactQQ = getRepository().getContactQQ()
            this@UserInfoViewModel.contactQQ.postValue(contactQQ)
        }
    }

    fun resetUserInfoTrigger() {
        // setValue must run on the main thread and emits again even if the value is already 0, so
        // every call starts a new fetch.
        userInfoTrigger.value = 0
    }

    fun fetchVipInfo() {
        GlobalScope.launch {
            val vipInfo = getRepository().getVipInfo()
            this@UserInfoViewModel.vipInfo.postValue(vipInfo)

            // A null vipInfo is broadcast as false.
            LiveEventBus.get<Boolean>("vip_status_changed").post(vipInfo?.isVip ?: false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    fun initUser() {
        launch(Dispatchers.IO) {
            getRepository().initUser()
        }
    }

    fun initTemporaryUser(): Boolean {
        return repository.initUserTemp()
    }

    fun logOut() = repository.logOutToTourist()

    fun loginByWechat(code: String) = repository.loginByWechat(code)

    fun sendCode(phoneNumber: String) = repository.sendCode(phoneNumber)

    suspend fun updateDb(user: UserInfoEntity) {
        withContext(Dispatchers.IO) {
            val userDatabase = UserDatabaseHelper.getInstance().userDatabase
            val onlineUser = userDatabase.userInfoDao().getOnlineUser()
            // Example: stored id 5 and incoming id 7 clear the table before the insert, while
            // stored id 7 skips the delete; with no stored user, onlineUser?.id is null, so the
            // table is also cleared.
            if (onlineUser?.id != user.id) {
                userDatabase.userInfoDao().deleteAll();
            }
            userDatabase.userInfoDao().insert(user)
        }
    }

    suspend fun updateUser(user: UserInfoEntity) {
        MineService.setUserInfo(user)
        updateDb(user)
        // Once withContext returns, the code is back on the caller's dispatcher, which is Main
        // when the call comes from mappedUserInfo.
        UserLiveData.value = 0
    }

    fun deleteUser() = repository.userDelete()

    fun phoneLogin(phoneNumber: String, safeCode: String) =
        repository.phoneLogin(phoneNumber, safeCode)

}
