package selviria.web.ui

import com.google.gson.Gson

object CommonJs {
    /** The Gson the page bridges parse their JSON arguments with, made on first use. */
    @JvmStatic
    val gsonLazy: Gson by lazy { Gson() }
}
