/*
 * Builds the list of control buttons shown for a device type, pairing each drawable with its label
 * string as ControlFeatures. Each call returns a fresh mutable list, so callers may flip checked
 * flags or reorder entries without affecting other callers.
 */
package control.feature

import com.zm.module.walk.R

object ControlFeaturesProvider {
    /**
     * Matches the type string exactly; each of the three known types puts the power button first,
     * and any other string, including an empty one, yields an empty list rather than null.
     */
    fun featuresForType(type: String): MutableList<ControlFeatures> {
        val list = mutableListOf<ControlFeatures>()
        when (type) {
            "空调" -> {
                // Passing false here only repeats the default, so every entry starts unchecked.
                list.add(ControlFeatures(R.drawable.ic_home_power, R.string.fun_power, false))
                list.add(ControlFeatures(R.drawable.ic_home_cryogen, R.string.fun_cold))
                list.add(ControlFeatures(R.drawable.ic_home_heating, R.string.fun_hot))
                list.add(ControlFeatures(R.drawable.ic_dehumidification, R.string.fun_wet))
                list.add(ControlFeatures(R.drawable.ic_wind_speed, R.string.fun_wind_speed))
                list.add(ControlFeatures(R.drawable.ic_wind_direction, R.string.fun_wind_dir))
            }
            "风扇" -> {
                list.add(ControlFeatures(R.drawable.ic_home_power, R.string.fun_power, false))
                list.add(ControlFeatures(R.drawable.ic_home_shake_head, R.string.fun_sharking))
                list.add(ControlFeatures(R.drawable.ic_home_setting, R.string.fun_setting))
            }
            "电视" -> {
                list.add(ControlFeatures(R.drawable.ic_home_power, R.string.fun_power, false))
                list.add(ControlFeatures(R.drawable.ic_home_signal, R.string.fun_signal))
                list.add(ControlFeatures(R.drawable.ic_home_page, R.string.fun_home))
                list.add(ControlFeatures(R.drawable.ic_home_mute, R.string.fun_mute))
                list.add(ControlFeatures(R.drawable.ic_home_menu, R.string.fun_menu))
                list.add(ControlFeatures(R.drawable.ic_home_back, R.string.fun_back))
            }
            else -> {}
        }
        return list
    }
}
