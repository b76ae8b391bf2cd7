// Stand-in for the MVPArms framework (not served by any registry): PermissionUtil.
package com.jess.arms.utils

import com.tbruyelle.rxpermissions2.RxPermissions
import me.jessyan.rxerrorhandler.core.RxErrorHandler

object PermissionUtil {

    /** The answer to a permission request. */
    interface RequestPermission {
        /** Every permission is granted. */
        fun onRequestPermissionSuccess()

        /** These were denied; asking again may show the dialog. */
        fun onRequestPermissionFailure(permissions: List<String>)

        /** These were denied with "don't ask again"; only the settings screen can grant them. */
        fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>)
    }

    /**
     * Asks [rxPermissions] for the [permissions] not granted yet and answers [requestPermission]
     * (at once when all are granted). Errors go to [errorHandler]. Without an RxPermissions (its
     * view is gone) nothing is asked.
     */
    @JvmStatic
    fun requestPermission(requestPermission: RequestPermission, rxPermissions: RxPermissions?,
                          errorHandler: RxErrorHandler?, vararg permissions: String) {
        val rx = rxPermissions ?: return
        val needed = permissions.filterNot { rx.isGranted(it) }
        if (needed.isEmpty()) {
            requestPermission.onRequestPermissionSuccess()
            return
        }
        rx.requestEach(*needed.toTypedArray())
                .buffer(needed.size)
                .subscribe({ results ->
                    val denied = results.filterNot { it.granted }
                    val failed = denied.filter { it.shouldShowRequestPermissionRationale }.map { it.name }
                    val neverAgain = denied.filterNot { it.shouldShowRequestPermissionRationale }.map { it.name }
                    if (failed.isNotEmpty()) requestPermission.onRequestPermissionFailure(failed)
                    if (neverAgain.isNotEmpty()) requestPermission.onRequestPermissionFailureWithAskNeverAgain(neverAgain)
                    if (denied.isEmpty()) requestPermission.onRequestPermissionSuccess()
                }, { t -> errorHandler?.handleError(t) })
    }
}
