/*
 * Loads the list of music files from the model on the io scheduler and shows it in the view on the
 * main thread. The loading state is toggled around the call, and the stream is bound to the view's
 * lifecycle. onDestroy drops the injected references.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.app.Application
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import com.jess.arms.utils.RxLifecycleUtils
import com.jess.arms.mvp.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import java.io.File

class FileMusicPickerPresenter(model: FileMusicPickerContract.FileMusicModel, rootView: FileMusicPickerContract.FileMusicView,
                               private var errorHandler: RxErrorHandler?,
                               private var application: Application?,
                               private var imageLoader: com.jess.arms.http.imageloader.ImageLoader?,
                               private var appManager: com.jess.arms.integration.AppManager?) :
    BasePresenter<FileMusicPickerContract.FileMusicModel, FileMusicPickerContract.FileMusicView>(model, rootView) {

    /**
     * Nulls the injected references after the base class cleanup, so the presenter holds none of
     * them once the view is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        errorHandler = null
        appManager = null
        imageLoader = null
        application = null
    }

    /**
     * The loading state is shown on the main thread at subscription and hidden in doFinally, which
     * runs after success, error or disposal.
     */
    fun loadMusicFiles() {
        mModel.getMusicFiles()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                mRootView.showLoading()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                mRootView.hideLoading()
            }
            .compose(RxLifecycleUtils.bindToLifecycle<List<File>>(mRootView))
            .subscribe(
                { files ->
                    mRootView.hideLoading()
                    // An empty result shows the empty indicator instead of an empty file list.
                    if (files.isNotEmpty()) {
                        mRootView.showMusicFiles(files)
                    } else {
                        mRootView.showEmptyIndicator()
                    }
                },
                { e ->
                    mRootView.showMessage(application!!.getString(R.string.load_fail))
                }
            )
    }


}
