/*
 * Lets a presenter ask for runtime permissions through the view's RxPermissions and Activity; the
 * model adds nothing to IModel.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import android.app.Activity
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions

interface PermissionContract {

    interface PermissionDataSource : IModel
    interface PermissionView : IView {
        var rxPermissions: RxPermissions?
        fun getActivity(): Activity
    }

}
