/*
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which no registry serves: the result of
 * one permission request.
 */
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
