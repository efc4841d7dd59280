/*
 * Holds one control button's icon and title resource ids plus a mutable checked flag.
 */
package control.feature

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ControlFeatures(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    var checked: Boolean = false
)
