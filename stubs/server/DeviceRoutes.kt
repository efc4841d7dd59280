/*
 * Part of the stand-in app server (see AppServer.kt): the device/attribution paths of DeviceApi, answered from
 * this object's state. The protocol is spoken as DeviceRepository sends and reads it, its blank keys included:
 * the qid travels under the key "" both ways, and the registration carries a "" field.
 */
package server

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

object DeviceRoutes {
    /** Path of the statistics reports (DeviceApi.REPORT_PATH, the InitConfig.reportPath default). */
    const val REPORT_PATH = "device/report"

    class Device(val qid: String, val wareId: String, val imei: String, val mac: String, val deviceId: String, val createTime: String) {
        var channel: String = DeviceRoutes.defaultChannel
        var channelDesc: String = ""
        /** 1 while the app should keep asking for its channel. */
        var channelState: Int = 1
        /** 1 while the app should keep reporting its starts. */
        var startState: Int = 1
        var firstTime: Long = 10
        var secondTime: Long = 60
        var details: Map<String, String> = emptyMap()
    }

    /** The channel given to a newly registered device. */
    var defaultChannel = "organic"
    /** The next this-many registrations are refused with an error code (a busy server). */
    var registerErrors = 0
    private var nextQid = 10001

    val devices: MutableList<Device> = mutableListOf()
    /** Every statistics report received on [REPORT_PATH] (reportDevice, reportDeviceFull, startApp), in order. */
    val reports: MutableList<Map<String, String>> = mutableListOf()

    fun byQid(qid: String?): Device? = devices.firstOrNull { !qid.isNullOrEmpty() && it.qid == qid }

    /** Moves the device [qid] to [channel] (what the attribution of an install does on the real server). */
    fun setChannel(qid: String, channel: String, desc: String = "") {
        byQid(qid)?.let { it.channel = channel; it.channelDesc = desc }
    }

    fun reset() {
        devices.clear(); reports.clear(); registerErrors = 0; defaultChannel = "organic"
    }

    fun register() {
        AppServer.on("device/register") { req ->
            if (registerErrors > 0) {
                registerErrors--
                throw ApiError(500, "服务繁忙")
            }
            if (req.param("sign").isNullOrEmpty() || req.param("") == null) throw ApiError(2, "参数错误")
            val wareId = req.param("ware_id") ?: ""
            val device = devices.firstOrNull { wareId.isNotEmpty() && it.wareId == wareId }
                ?: Device("q" + nextQid++, wareId, req.param("imei") ?: "", req.param("mac") ?: "", req.param("device_id") ?: "",
                    req.param("installDate") ?: "").also { devices.add(it) }
            mapOf("" to device.qid)
        }
        AppServer.on("device/details") { req ->
            val imei = req.param("imei") ?: ""
            val device = devices.lastOrNull { imei.isNotEmpty() && it.imei == imei } ?: devices.lastOrNull()
                ?: throw ApiError(1, "设备未注册")
            device.details = req.params.toMap()
            mapOf("" to device.channel)
        }
        AppServer.on("device/channel") { req ->
            val device = byQid(req.param("")) ?: throw ApiError(1, "设备未注册")
            mapOf(
                "channel_no" to device.channel, "" to device.qid, "channel_desc" to device.channelDesc,
                "state" to device.channelState, "first_time" to device.firstTime, "second_time" to device.secondTime
            )
        }
        AppServer.on("device/start_state") { req ->
            mapOf("state" to (byQid(req.param(""))?.startState ?: 0))
        }
        // The reports are read as {code, msg} at the top level, not in the usual envelope.
        AppServer.onRaw(REPORT_PATH) { req ->
            reports.add(req.params.toMap())
            val androidId = req.param("android_id") ?: ""
            val known = devices.any { androidId.isNotEmpty() && it.wareId == androidId }
            val o = JsonObject()
            o.addProperty("code", if (known) 0 else 1)
            o.addProperty("msg", if (known) "ok" else "设备未注册")
            MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString())
        }
    }
}
