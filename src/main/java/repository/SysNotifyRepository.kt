package repository

import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.get
import configs.getArray
import configs.getHttp
import data.SysNotifyEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The system notifications of the day and the reward of an opened one, from the app server. */
class SysNotifyRepository private constructor() {

    /** Today's notifications (common/sys_notify/list); null when the server cannot be reached. */
    suspend fun loadAll(): List<SysNotifyEntity?>? = withContext(Dispatchers.IO) {
        val response = Kue.kue.getHttp().post {
            url = "common/sys_notify/list"
            synch = true
        } ?: return@withContext null
        getArray(response, SysNotifyEntity::class.java)
    }

    /** The reward of an opened notification. */
    data class NotifyReward(val coin: Int = 0)

    companion object {
        val instance: SysNotifyRepository by lazy { SysNotifyRepository() }

        /**
         * Reports that notification [notifyId] (shown as [notifyShowId]) was opened; [double] is 1 when
         * the reward was doubled through the coin dialog, 0 after a video ad. [callback] gets the coin
         * granted (null on failure), on the main thread.
         */
        fun notify(notifyId: Int, notifyShowId: Int, double: Int = 1, callback: (Int?) -> Unit) {
            Kue.kue.getHttp().post {
                url = "common/sys_notify/notify"
                data = mapOf("notify_id" to notifyId, "notify_show_id" to notifyShowId, "double" to double)
                then {
                    if (it.errorCode == 0) callback(it.get<NotifyReward>().coin)
                    else {
                        LogUtils.tag("SysNotify").d("notify failed: $it")
                        callback(null)
                    }
                }
                catch { callback(null) }
            }
        }
    }
}
