package com.mx.fenvivia.data

/** Answer of common/huawei/switchStatus: state 1 puts the app in review mode. */
data class HwStateEntity(val state: Int = 1)
