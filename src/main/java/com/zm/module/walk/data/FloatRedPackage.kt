/*
 * Holds an image, a position, an is_get flag and a coin count, extending BaseEntity.
 */
package com.zm.module.walk.data

import data.BaseEntity

data class FloatRedPackage(
    val img: String,
    val position: Int,
    val is_get: Int,
    val coin:Int
) :
    BaseEntity()
