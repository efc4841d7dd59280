/*
 * Describes an infrared device as a Parcelable record whose serial, alias and scenes can change
 * after creation. The companion maps a numeric code to a model name through findModel, and
 * generateInfo stores that name as fileName, so fileName is null for any code outside the table.
 * update copies only alias and scenes from another record.
 */
package com.zm.module.walk.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InfraredDeviceInfo(
    var serial: Int, val code: Int, val fileName: String?,
    val modelStr: String, var alias: String ="",
    val type: String = "NONE", var scenes: String ="默认"
) : Parcelable {
    /**
     * Serial, code, fileName, modelStr and type are left as they are, even when they differ.
     */
    fun update(info: InfraredDeviceInfo) {
        if (this.alias != info.alias) {
            this.alias = info.alias
        }
        if (this.scenes != info.scenes) {
            this.scenes = info.scenes
        }
    }

    companion object {
        /**
         * For example, 203 gives "Gree", while 109 or 202 give null.
         */
        fun findModel(code: Int) = when (code) {
            101 -> "Box_Xiaomi"
            102 -> "Box_Huawei"
            103 -> "Box_Tmbox"
            104 -> "Box_Apple"
            105 -> "Box_ASUS"
            106 -> "Box_baidu"
            107 -> "Box_iQIYI"
            108 -> "Box_Skyworth"
            201 -> "Midea"
            110 -> "Box_MangGuoeZu"//芒果e族
            111 -> "Box_Youku"
            112 -> "Box_ZTE"
            113 -> "Box_MIGU"
            203 -> "Gree"
            205 -> "Haier"
            222 -> "TCL"
            else -> null
        }

        /**
         * @param serial 设备编号
         * @param code 设备code
         * @param alias 设备别名
         * @param modelStr 设备类型字符串
         * @param type 设备类型
         * @param scenes 要用的情景
         */
        @Suppress("DuplicatedCode")
        fun generateInfo(
            serial: Int?, code: Int, modelStr: String, alias: String,
            type: String, scenes: String
        ): InfraredDeviceInfo {
            // A null serial becomes 0.
            return InfraredDeviceInfo(
                serial ?: 0, code, findModel(code),
                modelStr, alias, type, scenes
            )
        }
    }
}
