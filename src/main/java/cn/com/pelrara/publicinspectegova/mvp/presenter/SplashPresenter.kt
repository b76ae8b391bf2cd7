/*
 * Decides what the splash screen shows for a city. It reads a first-launch flag, returns the
 * cached city from the model, and fetches that city's settings from the server. The first returned
 * record is copied onto the cached city. Then one of four outcomes is chosen: offer another
 * installed city app, offer to install an already-downloaded APK, offer an update, or just show
 * the city. Any failure falls back to showing the city as passed in. After onDestroy the
 * Application reference is null, so calling these methods then would throw at the `!!`
 * dereferences.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.app.Application
import android.content.pm.PackageManager
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.AppManager
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.app.utils.StorageDirs
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.jess.arms.utils.RxLifecycleUtils
import com.jess.arms.mvp.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.RetryWithDelay
import timber.log.Timber

/**
 * 描述：Splash启动画面
 */
class SplashPresenter
constructor(model: SplashContract.SplashDataSource, rootView: SplashContract.SplashView, private var mErrorHandler: RxErrorHandler?, private var mApplication: Application?, private var mImageLoader: com.jess.arms.http.imageloader.ImageLoader?, private var mAppManager: com.jess.arms.integration.AppManager?) : BasePresenter<SplashContract.SplashDataSource, SplashContract.SplashView>(model, rootView) {

    fun isFirstEnterApp():Boolean {
        // Returns true when the key has never been written, so a fresh install counts as a first
        // entry.
        return PrefsHolder.getBoolean(mApplication!!, "IS_FIRST_ENTER_APP", true)
    }

    fun getCurrentCity(): CityBean? {
        return mModel.getCachedCity()
    }

    fun requestCityInfo(currentCity: CityBean) {
        // The request runs on the IO scheduler and is retried up to 2 times with a 1-second delay
        // before the error consumer runs. Results are delivered on the main thread and bound to
        // the view's lifecycle.
        mModel.getCityInfo(currentCity.cityCode)
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryWithDelay(2, 1))
            .doOnSubscribe { }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .doFinally { }
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : Consumer<CommonResult> {
            override fun accept(commonResult: CommonResult) {
                // A non-zero error code keeps the city unchanged and shows it with a failure
                // message, the same fallback as the error consumer.
                if (commonResult.errorCode != 0) {
                    mRootView.showMessage("获取城市信息失败，将自动加载缓存信息")
                    mRootView.showCity(currentCity)
                    return
                }
                Timber.i(commonResult.dataList)
                // Only element 0 of the parsed array is used, and its server URL, flags, file and
                // APK versions, package name, loading picture and update info overwrite the
                // caller's object in place.
                val cityInfos = mModel.fromJson<Array<CityBean>>(commonResult.dataList!!, Array<CityBean>::class.java)
                currentCity.serverUrl = cityInfos[0].serverUrl
                currentCity.isZY = cityInfos[0].isZY
                currentCity.fileVersion = cityInfos[0].fileVersion
                currentCity.isVue = cityInfos[0].isVue
                currentCity.apkPath = cityInfos[0].apkPath
                currentCity.isForce = cityInfos[0].isForce
                currentCity.apkVersion = cityInfos[0].apkVersion
                currentCity.packageName = cityInfos[0].packageName
                currentCity.loadingPic = cityInfos[0].loadingPic
                currentCity.apkUpdateInfo = cityInfos[0].apkUpdateInfo
                // A different package that is already installed takes priority over any update
                // check.
                if (!currentCity.packageName.isNullOrEmpty() && !currentCity.packageName.equals(mApplication!!.getPackageName()) && AppManager.isInstalled(mApplication!!, currentCity.packageName!!)) {
                    mRootView.offerCityApp(currentCity)
                } else if (currentCity.enterTimes >= AppConfig.pageSize && !currentCity.apkVersion.isNullOrEmpty()
                    && !currentCity.apkVersion.equals(mApplication!!.getPackageManager().getPackageInfo(mApplication!!.getPackageName(), 0).versionName)) {
                    // Reached only when the city has been entered at least AppConfig.pageSize
                    // times and the server's APK version differs from the installed versionName.
                    // Backslashes are normalised so the path works as a file path.
                    currentCity.apkPath = currentCity.apkPath?.replace("\\", "/")
                    // Example: apkPath "dl\x.ZIP" becomes "dl/x.ZIP" and then "<base>/dl/x.apk",
                    // because the ".zip" replacement ignores case.
                    val outputFile = File(StorageDirs.getBaseDir() + File.separator + currentCity.apkPath?.replace(".zip", ".apk", true))
                    // The local file is reused only if it exists, is larger than 1,000,000 bytes
                    // and its archive versionName equals the server version; otherwise a fresh
                    // download is offered.
                    if (outputFile.exists() && outputFile.length() > 1000000 && mApplication!!.getPackageManager().getPackageArchiveInfo(outputFile.absolutePath, PackageManager.GET_ACTIVITIES).versionName.equals(currentCity.apkVersion)) {
                        mRootView.offerInstall(outputFile, currentCity)
                    } else {
                        mRootView.offerUpdate(currentCity)
                    }
                } else {
                    mRootView.showCity(currentCity)
                }
            }
        }, object : Consumer<Throwable> {
            // Reached once the retries are used up.
            override fun accept(throwable: Throwable) {
                mRootView.showMessage("获取城市信息失败，将自动加载缓存信息")
                mRootView.showCity(currentCity)
            }
        })


    }

    override fun useEventBus(): Boolean {
        return super.useEventBus()
    }

    // The injected references are dropped so the presenter does not hold the Application or
    // managers after the view goes away.
    override fun onDestroy() {
        super.onDestroy()
        mErrorHandler = null
        mAppManager = null
        mImageLoader = null
        mApplication = null
    }
}
