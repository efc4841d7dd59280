/*
 * Manages the user's account against the app backend: temporary (tourist) accounts, phone and
 * WeChat login, WeChat and phone binding, account deletion and a few lookups. Most flows post
 * through Kue's HTTP helper and, on success, set member/online flags on the returned
 * UserInfoEntity, save it through MineService and the local user database, then announce it
 * through the constructor's observable, LoginState and global LiveData objects. WeChat flows first
 * trade an OAuth code at WeChat's access_token endpoint through OkHttp, then pass the openid and
 * token to the backend. Requests with synch = true read their response directly; the others handle
 * results in then/catch blocks.
 */
package com.mx.fenvivia.module.mine.repository

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.DeviceRepository
import app.reminder.ActionTracker
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.core.Observable
import com.mx.fenvivia.module.mine.component.DeleteTipsDialog
import com.mx.fenvivia.module.mine.livadata.PhoneLoginFailLiveData
import com.mx.fenvivia.module.mine.service.MineService
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.get
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import configs.getSp
import data.BaseEntity
import data.UserInfoEntity
import data.VipInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import livedata.LoginLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import state.LoginState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import service.IQueryBalanceService
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The observable passed in receives every entity produced by tourist creation, phone login, WeChat
 * login and account deletion, including blank entities that only carry an error code or the
 * need_bind_phone flag.
 */
class UserInfoRepository(private val liveData: Observable<UserInfoEntity>) {
    private val queryBalanceService = ARouter.getInstance().navigation(IQueryBalanceService::class.java)

    /**
     * A new LiveData is created on each call and filled later: with the parsed entity when the
     * request succeeds, or with null when it fails. The error code is not checked here.
     */
    fun getUserInfo(): LiveData<UserInfoEntity> {
        val liveData = MutableLiveData<UserInfoEntity>()
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/user"
            then {
                liveData.postValue(it.get<UserInfoEntity>())
            }
            catch { liveData.postValue(null) }
        }
        return liveData
    }

    /**
     * The coroutine stays suspended until the request's catch or then block resumes it. It yields
     * null on network failure or when the error code is missing or non-zero, in which case the
     * server message is also toasted. No baseURL is set, so the helper's default base is used.
     */
    suspend fun getVipInfo(): VipInfo? {
        return suspendCoroutine<VipInfo?> { coroutine ->

            Kue.kue.getHttp().post {
                url = "common/user/vip_info"

                catch {
                    coroutine.resume(null)
                }

                then {
                    val errorCode = it.getErrorCode()
                    if (errorCode == null || errorCode != 0) {
                        ToastUtils.toast(it.getErrorMessage())
                        coroutine.resume(null)
                    } else {
                        coroutine.resume(it.get<VipInfo>())
                    }
                }
            }
        }
    }

    /**
     * Trades the WeChat OAuth code for an openid and access token, then binds them to the current
     * account. The result reaches observers only through WxBindStateLiveData: null on network or
     * parse failure, otherwise whatever sendToServerForBind posts. If the openid or token is
     * empty, nothing is posted.
     */
    fun bindWechat(code: String, type: String) {
        var httpUrl =
            HttpUrl.parse("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code")?.newBuilder()

        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(configs.Server.interceptor).build()
        val request: Request = Request.Builder()
            .url(httpUrl?.build()!!)
            .get()
            .build()
        val call = okHttpClient.newCall(request)
        // The OkHttp callbacks run on a background thread, so the synchronous bind request inside
        // onResponse does not block the caller of bindWechat.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                WxBindStateLiveData.postValue(null)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        // getString below throws when WeChat's error JSON has no openid or
                        // access_token key, which sends control to the catch block.
                        val json = JSONObject(response.body()?.string())
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                            sendToServerForBind(openId, accessToken, type)
                            Constants.WX_OPENID = openId
                            Constants.WX_ACCESS_TOKEN = accessToken
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A non-numeric type also lands here, because sendToServerForBind converts it
                    // with toInt.
                    WxBindStateLiveData.postValue(null)
                }
            }

        })
    }


    /**
     * 重新获取临时（游客）账号
     */
    fun initUserTemp(): Boolean {
        // Returns true only when the server sent back a parsable tourist entity.
        return initTourist()
    }

    /**
     * A tourist account is requested only when the database holds no online user, so an existing
     * member or tourist session is kept. Any failure, including a malformed stored invitation, is
     * printed and swallowed.
     */
    fun initUser() {
        try {
            val user = database.userInfoDao().getOnlineUser()
            if (user == null) {
                //【首次安装】首次安装进入APP，需要先获取临时token
                initTourist()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a synchronous request keyed by the device UDI. On success the entity becomes the only
     * stored user: member = 0 and online = 1, all rows are deleted and it is inserted. Returns
     * false when there is no response or the entity does not parse.
     */
    private fun initTourist(): Boolean {
        var result = false
        val response = Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/login/temp"
            synch = true
            data = mapOf(
                "udi" to Constants.UDI
            )
        }
        if (response != null) {
            var info = response.get<UserInfoEntity>()
            if (info != null) {
                info.member = 0
                info.online = 1
                MineService.saveUserInfo(info)
                database.userInfoDao().deleteAll()
                database.userInfoDao().insert(info)
                liveData.post(info)
                // 用户登录成功、通知相关侦听用户数据更新
                LoginState.update(false)
                UserLiveData.postValue(0)
                // 其他渠道快速登录用户注册成功奖励处理
                var shouldReward = Kue.kue.getSp().getBoolean("refreshRWXI", false)
                val param = Kue.kue.getSp().getString("invitationCode", "")
                if (!param.isNullOrEmpty()) {
                    // A malformed stored string makes JSONObject throw out of this method;
                    // initUser catches it, but initUserTemp passes it to its caller.
                    val invitation = JSONObject(param)
                    if (shouldReward) {
                        val editor = Kue.kue.getSp().edit()
                        editor.putBoolean("refreshRWXI", false)
                        editor.apply()
                        GlobalScope.launch {
                            val result = postRewardWXInvitation(invitation)
                            if(result != null){
                                if(result.errorCode == 0) {
                                    // Only a zero error code refreshes the coin balance and sets
                                    // refreshFlags; other results are just logged.
                                    CoinInfoLiveData.refresh()

                                    val editor = Kue.kue.getSp().edit()
                                    editor.putBoolean("refreshFlags", true)
                                    editor.apply()
                                }
                                Timber.tag("OpenInstall").d("获取返回参数:${result.errorCode} & ${result.errorMessage}")
                            }
                        }
                    }
                } else {
                    val editor = Kue.kue.getSp().edit()
                    editor.putBoolean("refreshRWXI", false)
                    editor.apply()
                }
                result = true
            }
        }
        return result
    }

    /**
     * Logs in with phone number and verification code. Observers of the constructor's observable
     * always get an entity carrying the server's error code and message, except when the account
     * is marked deleted, where only PhoneLoginFailLiveData and the dialog react.
     */
    fun phoneLogin(phoneNumber: String, safeCode: String) {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/login/phone"
            data = mapOf(
                "phone" to phoneNumber,
                "code" to safeCode,
                "udi" to Constants.UDI
            )
            then {
                try {
                    val errorCode = it.getErrorCode()
                    val entity: UserInfoEntity =
                        if (errorCode == null || errorCode != 0) {//未获取到Code或者失败
                            val userInfoEntity = UserInfoEntity()
                            ActionTracker.recordAction(
                                "user_action",
                                listOf("null", "Login_phone_fail", "null", "null")
                            )
                            ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                            userInfoEntity
                        } else {
                            val userInfoEntity = it.get<UserInfoEntity>()
                            if (userInfoEntity.deleted == 1) {
                                PhoneLoginFailLiveData.postValue(true)
                                showDeleteDialog()
                                // Returning here skips every database write and post below, so a
                                // deleted account is never stored as online.
                                return@then
                            }
                            DeviceRepository.reportDeviceFull()
                            userInfoEntity.member = 1
                            userInfoEntity.online = 1
                            // All rows are set offline before the insert, so getOnlineUser
                            // afterwards finds the newly logged-in user.
                            database.userInfoDao().setAllUserOffline()
                            database.userInfoDao().insert(userInfoEntity)
                            MineService.saveUserInfo(userInfoEntity)
                            ActionTracker.recordAction(
                                "user_action",
                                listOf("null", "Login_phone_success", "null", "null")
                            )
                            ToastUtils.toast("登录成功")
                            userInfoEntity
                        }
                    entity.errorCode = it.getErrorCode()
                    entity.errorMessage = it.getErrorMessage()
                    liveData.post(entity)
                    // UserLiveData and LoginState change only on success; a failed attempt just
                    // posts the error entity.
                    if (entity.errorCode == 0) {
                        // 用户登录成功、通知相关侦听用户数据更新
                        UserLiveData.postValue(0)
                        LoginState.update(true)
                    }
                } catch (e: Exception) {
                    Log.e("----------->", "--------->error = $e")
                    e.printStackTrace()

                }
            }
            catch {
                it.printStackTrace()
                ToastUtils.toast("登录失败，网络错误")
            }
        }
    }
    /**
     * 退出登录转化为游客
     */
    fun logOutToTourist() {
        GlobalScope.launch {
            try {
                val info = database.userInfoDao().getOnlineUser()
                if (info != null) {
                    //会员用户
                    if (info.member == 1) {
                        database.userInfoDao().deleteByUid(Constants.UID)
                        initTourist()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Success is silent; only a missing or non-zero error code shows the server message.
     */
    fun sendCode(phoneNumber: String) {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/send_code_check"
            data = mapOf(
                "phone" to phoneNumber
            )
            then {
                val errorCode = it.getErrorCode()
                if (errorCode == null || errorCode != 0) {//未获取到Code或者失败
                    ToastUtils.toast(it.getErrorMessage())
                }
            }
        }
    }

    /**
     * LoginLiveData is set to 0 when the attempt starts, then to 1 on success (in sendToServer) or
     * 2 on any failure. Observers can rely on a 0 followed by one of these, except when the
     * response has no body, where nothing further is posted.
     */
    fun loginByWechat(code: String) {
        var httpUrl =
            HttpUrl.parse("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code")?.newBuilder()

        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(configs.Server.interceptor).build()
        val request: Request = Request.Builder()
            .url(httpUrl?.build()!!)
            .get()
            .build()
        val call = okHttpClient.newCall(request)
        LoginLiveData.postValue(0)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("loginByWechat", e.message)
                ToastUtils.toast("登录失败，请求微信错误")
                LoginLiveData.postValue(2)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        val json = JSONObject(response.body()?.string())
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                            sendToServer(openId, accessToken)
                            Constants.WX_OPENID = openId
                            Constants.WX_ACCESS_TOKEN = accessToken
                        } else {
                            ToastUtils.toast("登录失败，微信openId或accessToken为null")
                            LoginLiveData.postValue(2)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.toast("登录失败，微信数据解析失败")
                    LoginLiveData.postValue(2)
                }
            }

        })
    }

    /**
     * The error code selects three outcomes: 1000 means the WeChat account exists but needs a
     * phone number, 0 means full login, and anything else, including a missing code, is a failure
     * posting 2.
     */
    fun sendToServer(openId: String, accessToken: String) {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/login/wx"
            data = mapOf(
                "open_id" to openId,
                "access_token" to accessToken,
                "udi" to Constants.UDI
            )
            then {
                val errorCode = it.getErrorCode()
                if (errorCode == null || errorCode != 1000) {
                    val errorCode = it.getErrorCode()
                    if (errorCode == null || errorCode != 0) {//未获取到Code或者失败
                        ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                        LoginLiveData.postValue(2)
                    } else {
                        try {
                            val entity = it.get<UserInfoEntity>()
                            // As in phoneLogin, a deleted account ends the flow before any
                            // database write and shows the deletion dialog.
                            if (entity.deleted == 1) {
                                LoginLiveData.postValue(2)
                                showDeleteDialog()
                                return@then
                            }
                            DeviceRepository.reportDeviceFull()
                            entity.online = 1
                            entity.member = 1
                            // 保存用户信息
                            MineService.saveUserInfo(entity)
                            // MineService saves the entity before need_bind_phone is cleared; only
                            // the stored and posted copy carries false.
                            entity.need_bind_phone = false
                            database.userInfoDao().setAllUserOffline()
                            database.userInfoDao().insert(entity)
                            LoginState.update(true)
                            liveData.post(entity)
                            // 用户登录成功、通知相关侦听用户数据更新
                            UserLiveData.postValue(0)
                            LoginLiveData.postValue(1)
                            ToastUtils.toast("登录成功")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtils.toast("登录失败，数据解析失败")
                            LoginLiveData.postValue(2)
                        }

                    }
                } else {
                    //代表成功，但是没绑定手机号，返回手机号需要保存到entity中
                    val entity = UserInfoEntity("", "", "")
                    entity.need_bind_phone = true
                    liveData.post(entity)
                    LoginState.update(false)
                    ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                    LoginLiveData.postValue(2)
                }
            }
            catch {
                ToastUtils.toast("登录失败，服务器异常")
                LoginLiveData.postValue(2)
            }
        }
    }

    /**
     * Sends a synchronous request and parses the reply as a UserInfoEntity. Constants.BIND_WX is
     * updated only on a zero error code, while WxBindStateLiveData always receives the result,
     * null when there was no response.
     */
    fun sendToServerForBind(openId: String, accessToken: String, type: String): BaseEntity? {
        val response = Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/bind/wx"
            synch = true
            data = mapOf(
                "udi" to Constants.UDI,
                "open_id" to openId,
                "access_token" to accessToken,
                "type" to type.toInt()
            )
        }
        var entity: UserInfoEntity? = if (response != null) {
            response.get<UserInfoEntity>()
        } else {
            null
        }
        if (entity?.errorCode == 0) {
            Constants.BIND_WX = openId
        }
        WxBindStateLiveData.postValue(entity)
        return entity
    }

    /**
     * Falls back to the default contact string when there is no response or the error code is
     * missing or non-zero. Otherwise it parses the response data as JSON and returns its "data"
     * field, which throws if that field is absent.
     */
    fun getContactQQ(): String {
        var result = "qq:123456789"
        val response = Kue.kue.getHttp().get {
            url = "common/getContactQQ"
            synch = true
        }
        val errorCode = response?.getErrorCode()
        if (errorCode == null || errorCode != 0) {//未获取到Code或者失败
            result = "qq:123456789"
        } else {
            val json = JSONObject(response?.data)
            result = json.getString("data")
        }
        return result
    }

    /**
     * Deleting the account turns the session into a tourist-like one: the returned entity gets
     * member = 0, online = 1 and delete = true and replaces every stored user. The same one-time
     * invitation reward step as initTourist then runs. On a missing or non-zero code only the
     * server message is shown.
     */
    fun userDelete() {
        Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/user/delete"
            then {
                val errorCode = it.getErrorCode()
                if (errorCode == null || errorCode != 0) {//未获取到Code或者失败
                    ToastUtils.toast(it.getErrorMessage())
                    return@then
                }
                var info = it.get<UserInfoEntity>()
                info.member = 0
                info.online = 1
                info.delete = true
                MineService.saveUserInfo(info)
                database.userInfoDao().deleteAll()
                database.userInfoDao().insert(info)
                LoginState.update(false)
                liveData.post(info)
                UserLiveData.postValue(0)
                var shouldReward = Kue.kue.getSp().getBoolean("refreshRWXI", false)
                val param = Kue.kue.getSp().getString("invitationCode", "")
                if (!param.isNullOrEmpty()) {
                    // Unlike initTourist, this runs inside the then block, so a malformed stored
                    // invitation is thrown inside the HTTP helper's callback.
                    val invitation = JSONObject(param)
                    if (shouldReward) {
                        val editor = Kue.kue.getSp().edit()
                        editor.putBoolean("refreshRWXI", false)
                        editor.apply()
                        GlobalScope.launch {
                            val result = postRewardWXInvitation(invitation)
                            if(result != null){
                                if(result.errorCode == 0) {
                                    CoinInfoLiveData.refresh()

                                    val editor = Kue.kue.getSp().edit()
                                    editor.putBoolean("refreshFlags", true)
                                    editor.apply()
                                }
                                Timber.tag("OpenInstall").d("获取返回参数:${result.errorCode} & ${result.errorMessage}")
                            }
                        }
                    }
                } else {
                    val editor = Kue.kue.getSp().edit()
                    editor.putBoolean("refreshRWXI", false)
                    editor.apply()
                }
            }
        }
    }

    /**
     * One dialog instance is created with the repository and reused for every deleted-account
     * notice.
     */
    private val deleteDialog = DeleteTipsDialog.newInstance()

    /**
     * The database is opened on first use, so constructing the repository does not touch it.
     */
    val database by lazy { UserDatabaseHelper.instance.getUserDatabase() }

    /**
     * If the reused dialog is already attached it is dismissed first, so the show call below does
     * not add it twice. Any failure, for example a missing current activity, is silently ignored.
     */
    internal fun showDeleteDialog() {
        try {
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.tips = "该账号已注销，如有疑问请联系在线客服"
            val fm = BaseActivity.activity.supportFragmentManager
            deleteDialog.show(fm, "shoesAddition")
        } catch (t: Throwable) {
        }
    }

    /**
     * Sends a synchronous request and returns the parsed result, or null without a response.
     * Constants.BIND_PHONE is updated only when the error code is zero.
     */
    fun bindPhoneNumber(phoneNumber: String, code: String): BaseEntity? {
        var base: BaseEntity?
        val response = Kue.kue.getHttp().post {
            baseURL = "https://api.app-service.example/"
            url = "common/bind/phone"
            synch = true
            data = mapOf(
                "udi" to Constants.UDI,
                "phone" to phoneNumber,
                "code" to code
            )
        }
        base = if (response != null) {
            response.get<BaseEntity>()
        } else {
            null
        }
        if (base?.errorCode == 0) {
            Constants.BIND_PHONE = phoneNumber
        }
        return base
    }

    /**
     * Returns null when the JSON has no invitationCode key, the code is empty, the request gets no
     * response, or parsing throws; exceptions are logged, not rethrown. The URL is relative and no
     * baseURL is set, so the helper's default base applies.
     */
    fun postRewardWXInvitation(invitation: JSONObject): BaseEntity? {
        var result:BaseEntity? = null
        if (invitation.has("invitationCode")) {
            try {
                val invitationCode = invitation.getString("invitationCode")
                if (invitationCode.length > 0) {
                    Timber.tag("OpenInstall").d("用户填写别人的邀请码完成任务:${invitationCode}")
                    val response = Kue.kue.getHttp().post {
                        url = "/userInvitation/invitationOtherUser"
                        synch = true
                        data = mapOf(
                            "ver" to Constants.VERSION,
                            "qid" to Constants.QID,
                            "invitation_code" to invitationCode
                        )
                    }
                    Timber.tag("OpenInstall").d(response?.data)
                    if (response != null) {
                        result = response.get<BaseEntity>()
                    }
                }
            } catch (e: Exception) {
                Timber.tag("OpenInstall").e(e)
            }
        }
        return result
    }
}
