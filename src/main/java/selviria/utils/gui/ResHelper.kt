package selviria.utils.gui

import android.content.Context
import android.content.res.Resources

object ResHelper {
    /** Width of the screen in pixels (the system's metrics when there is no context). */
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels
}
