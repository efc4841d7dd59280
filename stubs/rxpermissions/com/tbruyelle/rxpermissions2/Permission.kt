/*
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which no registry serves: the result of
 * one permission request. It extends h.r.a.a, the name a minified build gives the same class, so callbacks written
 * against that name take it too.
 */
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
) : h.r.a.a(name, granted, shouldShowRequestPermissionRationale)
