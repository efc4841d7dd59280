package com.zm.module.walk.data

/**
 * The IR table of one brand, read from assets/<fileName>.json: the carrier frequency in hertz and
 * one entry per key, whose code is the key name the screens send.
 */
data class ModelBean(val fre: Int?, val ircode: List<FunctionInfo>)
