package com.zm.common

/**
 * The framework's handle, reached as `Kue.kue` or `Kue.getKue()`. The app's SharedPreferences and HTTP
 * client hang off it (configs: `getSp(Kue.kue)`, `Kue.kue.getSp()`, `Kue.kue.sp`, `Kue.kue.getHttp()`).
 */
class Kue private constructor() {
    companion object {
        @JvmField
        val kue = Kue()

        @JvmStatic
        fun getKue(): Kue = kue
    }
}
