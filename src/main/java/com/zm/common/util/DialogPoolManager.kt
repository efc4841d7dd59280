package com.zm.common.util

/** One [DialogPool] per name: create(name) gives the same pool until destroy(name). */
object DialogPoolManager {
    private val pools = mutableMapOf<String, DialogPool>()

    @JvmStatic
    @Synchronized
    fun create(name: String): DialogPool = pools.getOrPut(name) { DialogPool(name) }

    @JvmStatic
    @Synchronized
    fun destroy(name: String) {
        pools.remove(name)?.destroy()
    }
}
