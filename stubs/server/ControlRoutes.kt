/* Part of the stand-in app server (see AppServer.kt): the tele-control paths of the walk module, answered from this object's state. */
package server

object ControlRoutes {
    data class Brand(val code_num: Int, val brand: String)

    /** Brands by the server's device type (1 TV, 2 air conditioner, 3 fan), for the codes InfraredDeviceInfo.findModel knows. */
    val brands: MutableMap<Int, MutableList<Brand>> = linkedMapOf(
        1 to mutableListOf(
            Brand(101, "小米盒子"), Brand(102, "华为盒子"), Brand(103, "天猫魔盒"), Brand(104, "苹果TV"),
            Brand(105, "华硕"), Brand(106, "百度影棒"), Brand(107, "爱奇艺"), Brand(108, "创维盒子"),
            Brand(110, "芒果e族"), Brand(111, "优酷"), Brand(112, "中兴"), Brand(113, "咪咕")
        ),
        2 to mutableListOf(Brand(201, "美的"), Brand(203, "格力"), Brand(205, "海尔"), Brand(222, "TCL")),
        3 to mutableListOf()
    )

    /** Feedback texts received by remote/send, in order. */
    val feedback: MutableList<String> = mutableListOf()

    /** The is_check answered by the desktop-widget check ("1" asks the app to prompt). */
    var widgetCheck = "0"

    fun register() {
        AppServer.on("remote/get/ApplianceBrand") { req ->
            val type = req.param("type")?.toDoubleOrNull()?.toInt()
            type?.let { brands[it] } ?: throw ApiError(1, "不支持的设备类型")
        }
        AppServer.on("remote/send") { req ->
            val content = req.param("content")?.trim()
            if (content.isNullOrEmpty()) throw ApiError(1, "反馈内容不能为空")
            feedback.add(content)
            null
        }
        AppServer.on("walk/widget/check") { mapOf("is_check" to widgetCheck) }
    }
}
