package pay.sdk.internal

import base.stat.event.report.EventReporter
import pay.util.PayLog

object PayTracker {
    /**
     * 支付Track（一级事件 vi）
     * @param[subEn] 二级事件
     * @param[params] 支付信息，为空时上报空列表
     */
    fun trackVi(subEn: String, params: List<String?>? = null) {
        // A null params list is reported as an empty list, never as null; a null entry as "".
        track(PayConstants.VI_TYPE, subEn, params?.map { it ?: "" } ?: emptyList())
    }

    private fun trackInternal(
        en: String,
        subEn: String,
        p1: String? = null,
        p2: String? = null
    ) {
        // Null values are dropped, so positions shift: p1 = null and p2 = "x" report ["x"].
        track(en, subEn, listOfNotNull(p1, p2))
    }

    fun track(en: String, subEn: String, params: List<String>) {
        // Every event is logged before it is reported.
        PayLog.log("en=$en,subEn=$subEn,params=$params")
        EventReporter.report(en, subEn, params)
    }
}
