package com.zm.module.walk.data

/**
 * The device types the screens use ("空调", "电视", "风扇") and the names reported to tracking.
 */
object DeviceType {
    fun getReportType(type: String): String = when (type) {
        "空调" -> "air"
        "电视" -> "tv"
        "风扇" -> "fan"
        else -> type
    }
}
