/*
 * Groups channel identifiers, the VIP channel among them, as string constants.
 */
package app.tracking

object ChannelKeys {
    const val CHANNEL_A = ""
    const val CHANNEL_B = ""
    const val CHANNEL_C = ""
    const val VIP_CHANNEL = "wd_vip"
    const val CHANNEL_E = ""
    const val CHANNEL_F = ""
}
