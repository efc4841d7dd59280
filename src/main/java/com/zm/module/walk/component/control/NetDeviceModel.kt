/*
 * One brand entry from the response: its code number and name.
 */
package com.zm.module.walk.component.control

data class NetDeviceModel(
        val code_num: Int,
        val brand: String
)
