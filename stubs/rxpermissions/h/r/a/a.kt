/*
 * Stand-in for h.r.a.a, the minified name of RxPermissions' Permission (com.tbruyelle.rxpermissions2.Permission):
 * a = name, b = granted, c = shouldShowRequestPermissionRationale.
 */
package h.r.a

open class a(@JvmField val a: String, @JvmField val b: Boolean, @JvmField val c: Boolean)
