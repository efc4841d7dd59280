/*
 * Pairs an icon and title with an optional infrared device record and an optional network device
 * model, both null by default.
 */
package control.feature

import androidx.annotation.DrawableRes
import com.zm.module.walk.component.control.NetDeviceModel
import com.zm.module.walk.data.InfraredDeviceInfo

data class ItemData(
    @DrawableRes val iconRes: Int,
    val title: String,
    val info: InfraredDeviceInfo? = null,
    val data: NetDeviceModel? = null
)
