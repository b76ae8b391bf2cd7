package cn.com.pelrara.publicinspectegova.mvp.contract

import android.app.Activity
import com.baidu.location.BDLocation
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions

interface H5WebViewContract {

    interface H5WebViewDataSource : IModel
    /**
     * The presenter reaches permissions and the Activity through this view, and can reload or
     * close the page.
     */
    interface H5WebView : IView {
        fun showTitle(title: String)
        /**
         * Unlike the other contracts, this message may be null.
         */
        fun showMessage(message: String?)
        fun showLocation(location: BDLocation)
        fun getRxPermissions(): RxPermissions
        fun getActivity(): Activity
        fun reload()
        fun finishPage()
    }

}
