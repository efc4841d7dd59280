package com.agile.frame.utils

import com.google.gson.Gson

/** The app's shared Gson. */
object GsonUtils {
    @JvmStatic
    val gson: Gson = Gson()
}
