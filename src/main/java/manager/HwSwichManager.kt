package manager

import android.app.Application
import com.agile.frame.utils.GsonUtils
import com.mx.fenvivia.data.HwStateEntity
import com.zm.common.Kue
import configs.Constants
import configs.get
import configs.getHttp
import configs.getSp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import livedata.IsHwLiveData

/**
 * The review switch (common/huawei/switchStatus) of the King flavour, asked with the device's qid.
 * Answers are cached under hw_state_entity with the time in lastTime, and asked again at most every
 * 20 minutes unless forced (a new qid forces it).
 */
object HwSwichManager {
    private const val INTERVAL = 20 * 60 * 1000L

    /** The qid the switch is asked with. */
    @Volatile
    var qid: String = ""
        private set
    var app: Application? = null
        private set

    fun init(app: Application, qid: String, force: Boolean) {
        this.app = app
        this.qid = qid
        if (force) refreshSwitch(app, qid, true)
    }

    /** Asks the switch again (synchronously: call it off the main thread) and applies the answer. */
    fun refreshSwitch(app: Application, qid: String, force: Boolean) {
        this.app = app
        this.qid = qid
        val sp = Kue.kue.getSp()
        if (!force && System.currentTimeMillis() - sp.getLong("lastTime", 0) < INTERVAL) return
        val response = Kue.kue.getHttp().post {
            url = "common/huawei/switchStatus"
            data = mapOf("ver" to Constants.VERSION, "qid" to (if (qid.isEmpty()) "yk99991" else qid))
            synch = true
        } ?: return
        val entity = runCatching { response.get(HwStateEntity::class.java) }.getOrNull() ?: return
        sp.edit().putString("hw_state_entity", GsonUtils.gson.toJson(entity))
            .putLong("lastTime", System.currentTimeMillis()).apply()
        val review = entity.state == 1
        MainScope().launch { Constants.saveReviewState(review) }
        IsHwLiveData.postValue(review)
    }
}
