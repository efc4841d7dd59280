/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves. Over the real permission
 * check: a granted permission is answered at once; the others are asked through a headless fragment's
 * requestPermissions and answered from its onRequestPermissionsResult, one Permission each, in the order asked.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions private constructor(private val activity: FragmentActivity, private val fragmentManager: FragmentManager) {
    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)
    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment.childFragmentManager)

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun isRevoked(permission: String): Boolean =
        Build.VERSION.SDK_INT >= 23 && activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)

    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer<Permission> {
        // Revoked permissions are asked like any other ungranted one, whereas RxPermissions
        // answers them as denied without asking.
        val ask = permissions.filterNot { isGranted(it) }
        val fragment = if (ask.isEmpty()) null else fragment()
        // A permission that is already waiting for an answer gets a new subject that replaces the
        // old one, so the earlier request never completes; RxPermissions reuses the waiting
        // subject.
        val list = permissions.map { permission ->
            if (permission !in ask) Observable.just(Permission(permission, true, false))
            else PublishSubject.create<Permission>().also { fragment!!.subjects[permission] = it }
        }
        fragment?.requestPermissions(ask.toTypedArray(), RxPermissionsFragment.REQUEST_CODE)
        Observable.concat(list)
    }

    private fun fragment(): RxPermissionsFragment =
        fragmentManager.findFragmentByTag(TAG) as RxPermissionsFragment?
            ?: RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }

    class RxPermissionsFragment : Fragment() {
        val subjects = HashMap<String, PublishSubject<Permission>>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode != REQUEST_CODE) return
            permissions.forEachIndexed { i, name ->
                val subject = subjects.remove(name) ?: return@forEachIndexed
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                subject.onNext(Permission(name, granted, shouldShowRequestPermissionRationale(name)))
                subject.onComplete()
            }
        }

        companion object {
            const val REQUEST_CODE = 42
        }
    }

    companion object {
        const val TAG = "RxPermissions"
    }
}
