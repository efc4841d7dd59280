/*
 * Stores a code and a function name alongside a comma-separated integer string.
 */
package com.zm.module.walk.data

data class FunctionInfo(val code: String, val function: String, private val irCode: String) {
    /**
     * Parsed again on each access: "1,2" yields [1, 2], and a blank or non-numeric part throws
     * NumberFormatException.
     */
    val irCodeIntArray: IntArray
        get() = irCode.split(',').map {
            Integer.parseInt(it)
        }.toIntArray()
}
