package com.zm.lib.skinmanager

import com.zm.lib.skinmanager.skinitem.Skinnable
import java.util.concurrent.CopyOnWriteArraySet

/** Keeps the skinnable items of the app's screens. */
class SkinManager private constructor() {
    private val items = CopyOnWriteArraySet<Skinnable>()

    /** Drops [skinnable] when its screen goes. */
    fun unregister(skinnable: Skinnable) {
        items.remove(skinnable)
    }

    companion object {
        private val shared by lazy { SkinManager() }

        @JvmStatic
        fun getInstance(): SkinManager = shared
    }
}
