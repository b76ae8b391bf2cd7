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
     * start the QR code scanner.
     */
    interface H5WebView : IView {
        fun showUserInfo(userInfo: String)
        fun showLocation(location: BDLocation)
        var rxPermissions: RxPermissions?
        val activity: Activity
        fun showLocationFailed()
        fun startScan()
        fun setImei(imei: String)
    }

}
