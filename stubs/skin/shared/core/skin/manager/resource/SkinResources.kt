/* Stands in for the skin-manager library's resources (shared.core.skin.manager.resource): answers the app's own colours. */
package shared.core.skin.manager.resource

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

open class SkinResources {
    open fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
