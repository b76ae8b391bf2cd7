// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by any registry): asks for
// runtime permissions through a headless fragment and emits the answers as an Observable.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Runtime permissions of [activity]. Must be used on the main thread.
 */
class RxPermissions(private val activity: Activity) {

    /** Whether [permission] is granted now (always true before Android 6). */
    fun isGranted(permission: String): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Emits one [Permission] per name, then completes. Permissions already granted are emitted at
     * once; the others are asked for with one system request when the Observable is subscribed
     * to, and emitted when the answer comes back.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val fragment = requestFragment()
        val results = ArrayList<Observable<Permission>>()
        val toAsk = ArrayList<String>()
        for (name in permissions) {
            if (isGranted(name)) {
                results.add(Observable.just(Permission(name, true, false)))
            } else {
                var subject = fragment.pending[name]
                if (subject == null) {
                    subject = PublishSubject.create()
                    fragment.pending[name] = subject
                    toAsk.add(name)
                }
                results.add(subject)
            }
        }
        if (toAsk.isNotEmpty()) fragment.requestPermissions(toAsk.toTypedArray(), REQUEST_CODE)
        Observable.merge(results)
    }

    private fun requestFragment(): PermissionsFragment {
        val manager = activity.fragmentManager
        var fragment = manager.findFragmentByTag(FRAGMENT_TAG) as PermissionsFragment?
        if (fragment == null) {
            fragment = PermissionsFragment()
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
            manager.executePendingTransactions()
        }
        return fragment
    }

    /** Headless fragment that receives the answers to its permission requests. */
    class PermissionsFragment : Fragment() {
        internal val pending = HashMap<String, PublishSubject<Permission>>()

        init {
            retainInstance = true
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // An interrupted request comes back empty: everything still asked counts as denied.
            val answered = if (permissions.isEmpty()) pending.keys.toTypedArray() else permissions
            for ((i, name) in answered.withIndex()) {
                val subject = pending.remove(name) ?: continue
                val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
                subject.onNext(Permission(name, granted, shouldShowRequestPermissionRationale(name)))
                subject.onComplete()
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
