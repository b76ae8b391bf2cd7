package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.app.Application
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import com.jess.arms.d.g
import com.jess.arms.mvp.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import java.io.File

class FileMusicPickerPresenter(model: FileMusicPickerContract.Model, rootView: FileMusicPickerContract.View,
                               private var errorHandler: RxErrorHandler?,
                               private var application: Application?,
                               private var imageLoader: com.jess.arms.http.imageloader.c_2?,
                               private var appManager: com.jess.arms.c.c_2?) :
    BasePresenter<FileMusicPickerContract.Model, FileMusicPickerContract.View>(model, rootView) {

    override fun a() {
        super.a()
        errorHandler = null
        appManager = null
        imageLoader = null
        application = null
    }

    fun loadMusicFiles() {
        // The later subscribeOn(mainThread) puts doOnSubscribe on the main thread; the file query
        // still runs on io.
        d.getMusicFiles()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                e_3.r()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after both success and error.
                e_3.s()
            }
            .compose(g.a<List<File>>(e_3))
            .subscribe(
                { files ->
                    e_3.s()
                    // An empty result goes to showEmpty instead of an empty list.
                    if (files.isNotEmpty()) {
                        e_3.showMusicFiles(files)
                    } else {
                        e_3.showEmpty()
                    }
                },
                { e ->
                    e_3.a_(application!!.getString(R.string.load_fail))
                }
            )
    }


}
