/*
 * Pairs a status code with a nullable list of FloatRedPackage entries.
 */
package com.zm.module.walk.data

data class FloatRedPackageList(val status: Int, val list: List<FloatRedPackage>?)
