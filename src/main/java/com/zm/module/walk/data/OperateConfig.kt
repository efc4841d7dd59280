package com.zm.module.walk.data

/** The "operation popup" config of a user; pop_id tells one popup from another. */
data class OperateConfig(val pop_id: Int = 0)

/** One period in which the popup was shown (epoch milliseconds). */
data class OperateConfigPeriod(val start_time: Long = 0, val end_time: Long = 0)
