/*
 * Asks the user at run time for audio-recording and external-storage write permissions on behalf
 * of the permission view. The presenter gets its model and view through BasePresenter and keeps
 * the error handler and app helpers in fields until onDestroy clears them. The request goes
 * through PermissionUtil with the view's RxPermissions instance, and refusals are shown as a
 * message on the view.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.Manifest
import android.app.Application
import android.os.Build

import cn.com.pelrara.publicinspectegova.mvp.contract.PermissionContract
import com.jess.arms.mvp.BasePresenter

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class AudioRecPresenter(model: PermissionContract.PermissionDataSource, rootView: PermissionContract.PermissionView,
                        rxErrorHandler: RxErrorHandler?, application: Application?,
                        imageLoader: com.jess.arms.http.imageloader.ImageLoader?, appManager: com.jess.arms.integration.AppManager?
) : BasePresenter<PermissionContract.PermissionDataSource, PermissionContract.PermissionView>(model, rootView) {

    private var rxErrorHandler: RxErrorHandler? = rxErrorHandler
    private var application: Application? = application
    private var imageLoader: com.jess.arms.http.imageloader.ImageLoader? = imageLoader
    private var appManager: com.jess.arms.integration.AppManager? = appManager

    /**
     * Runs the base teardown first, then drops the retained Application and manager references.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.rxErrorHandler = null
        this.appManager = null
        this.imageLoader = null
        this.application = null
    }

    fun requestRecordPermission() {
        // Runtime permission prompts exist only from API 23 onward, so on older devices this call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A refusal, with or without never-ask-again, shows the same warning, and a grant
            // triggers nothing here.
            com.jess.arms.utils.PermissionUtil.requestPermission(object : com.jess.arms.utils.PermissionUtil.RequestPermission {
                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了录音请求会导致录音失败！")
                }

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了录音请求会导致录音失败！")
                }

                override fun onRequestPermissionSuccess() {

                }
            }, mRootView.rxPermissions, rxErrorHandler, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        }

    }


}
