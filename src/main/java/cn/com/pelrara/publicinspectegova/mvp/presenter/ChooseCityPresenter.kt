/*
 * Drives the city chooser screen. It fetches the city list from the model, tags each city with the
 * upper-case first letter of its pinyin and hands the sorted list to the view, then fetches server
 * details for a picked city and copies them onto that same object. It also runs a Baidu location
 * client: refresh builds, configures and starts it, the inner listener reports the first usable
 * fix to the view and stops it, and onDestroy stops and drops it. Model requests run on the io
 * scheduler, view callbacks run on the main thread, and each stream is bound to the view's
 * lifecycle.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Build
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.mvp.contract.ChooseCityContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.jess.arms.utils.PermissionUtil
import com.jess.arms.utils.RxLifecycleUtils
import com.jess.arms.mvp.BasePresenter
import common.util.DataRecorder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.RetryWithDelay

class ChooseCityPresenter(model: ChooseCityContract.ChooseCityDataSource, rootView: ChooseCityContract.ChooseCityView,
                          private var errorHandler: RxErrorHandler?,
                          private var mApplication: Application?,
                          private var imageLoader: com.jess.arms.http.imageloader.ImageLoader?,
                          private var appManager: com.jess.arms.integration.AppManager?) : BasePresenter<ChooseCityContract.ChooseCityDataSource, ChooseCityContract.ChooseCityView>(model, rootView) {
    /**
     * Null until refresh runs, and startLocation and the listener dereference it with !!, so
     * refresh must come first. The private setter means only this class replaces it.
     */
    var locationClient: LocationClient? = null
        private set

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stop()
        locationClient = null
        errorHandler = null
        appManager = null
        imageLoader = null
        mApplication = null
        locationClient?.stop()
        locationClient = null
    }

    /**
     * True when either the GPS or the network provider is on, so a device with only network
     * location still counts as enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    fun loadCityList(loading: Boolean) {
        // Loads the list through mModel.login. A failure is retried up to two more times, one
        // second apart, before the error branch shows the failure string.
        mModel.login()
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWithDelay(2, 1))
                .doOnSubscribe {
                    // Runs on the main thread because the second subscribeOn below places the
                    // subscription there, while the first one keeps the request itself on io.
                    mRootView.showStatus(loading, mApplication!!.getString(R.string.loading_cityList))
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    mRootView.hideLoading()
                }
                .compose(RxLifecycleUtils.bindToLifecycle<CommonResult>(mRootView))
                .subscribe({ result ->
                    if (result.errorCode != 0) {
                        mRootView.showMessage(mApplication!!.getString(R.string.load_cityList_failed))
                    } else {
                        // Cities with a cityCode of zero or below are dropped before the letters
                        // are computed.
                        val cityList = mModel.fromJson<Array<CityBean>>(result.dataList!!, Array<CityBean>::class.java).toList()
                                .filter { it.cityCode > 0 }
                        cityList.forEach {
                            // Tone-free pinyin with no separator, so a city named 北京 gives beijing
                            // and firstLetter becomes B. The list is then sorted by that letter
                            // alone, and because sortedBy is stable, server order is kept within
                            // each letter.
                            val pinyin = PinyinHelper.convertToPinyinString(it.cityName, "", PinyinFormat.WITHOUT_TONE)
                            it.firstLetter = pinyin.substring(0, 1).toUpperCase()
                        }
                        mRootView.showCityList(cityList.sortedBy { it.firstLetter })
                    }
                }, {
                    mRootView.showMessage(mApplication!!.getString(R.string.load_cityList_failed))
                })
    }

    fun showCity(city: CityBean) {
        // Fetches the details of one picked city. The subscribe and finally hooks are empty, so no
        // loading status is shown for this request.
        mModel.getCityInfo(city.cityCode)
                .subscribeOn(Schedulers.io())
                .retryWhen(RetryWithDelay(2, 1))
                .doOnSubscribe {}
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {}
                .compose(RxLifecycleUtils.bindToLifecycle<CommonResult>(mRootView))
                .subscribe({ result ->
                    if (result.errorCode != 0) {
                        mRootView.showToast("获取城市信息失败")
                    } else {
                        DataRecorder.record(result.dataList)
                        // Only the first element of the returned array is used. Its server fields
                        // are copied onto the passed city, so the caller's instance is changed in
                        // place before it is shown.
                        val cityInfo = mModel.fromJson<Array<CityBean>>(result.dataList!!, Array<CityBean>::class.java)[0]
                        city.serverUrl = cityInfo.serverUrl
                        city.isZY = cityInfo.isZY
                        city.fileVersion = cityInfo.fileVersion
                        city.isVue = cityInfo.isVue
                        city.apkPath = cityInfo.apkPath
                        city.isForce = cityInfo.isForce
                        city.apkVersion = cityInfo.apkVersion
                        city.packageName = cityInfo.packageName
                        city.loadingPic = cityInfo.loadingPic
                        mRootView.showCity(city)
                    }
                }, {
                    mRootView.showToast("获取城市信息失败")
                })
    }

    /**
     * Builds a new client with high-accuracy mode, bd09ll coordinates, address lookup and a
     * one-second scan span, shows the locating state, then starts it.
     */
    fun refresh() {
        // A client still running from an earlier refresh stops before it is replaced.
        locationClient?.stop()
        locationClient = LocationClient(mApplication)
        locationClient!!.registerLocationListener(LocationListener())
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.setCoorType("bd09ll")      //可选，设置返回的定位结果坐标系
        val span = 1000
        // With a 1000 ms span the client keeps reporting every second until the listener stops it
        // after a usable fix.
        option.scanSpan = span                     //可选，设置发起定位请求的间隔
        option.setOpenGps(true)                //可选，设置是否使用gps

        option.isLocationNotify = true     //可选，设置是否当GPS有效时输出GPS结果
        option.setIgnoreKillProcess(false)  //可选，设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false)

        option.setWifiCacheTimeOut(5 * 60 * 1000)  //可选，wifi缓存超时时间为5min

        option.setEnableSimulateGps(false)  //可选，设置是否允许模拟GPS结果

        option.isNeedAddress = true
        locationClient!!.setLocOption(option)
        mRootView.showLocating()
        // On Android 6.0 and later the runtime permissions are requested. Success starts the
        // client, and either kind of denial only shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    locationClient!!.start()
                }

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showToast("您拒绝了定位请求会导致定位失败！")
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showToast("您拒绝了定位请求会导致定位失败！")
                }
            }, mRootView.rxPermissions, errorHandler, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Start is also called here on every API level, right after the permission request is
        // issued.
        locationClient!!.start()
    }

    /**
     * Restarts the existing client without reconfiguring it, so refresh must have run first.
     */
    fun startLocation() {
        mRootView.showLocating()
        locationClient!!.start()
    }

    inner class LocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {   //바이두위치결과처리
            // locType holds the result kind, and only GPS, network and offline fixes count as
            // success.
            val errorCode = location.locType
            when (errorCode) {
                BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation, BDLocation.TypeOffLineLocation -> {

                    // After a usable fix the view gets the location and the client stops, which
                    // ends the one-second polling. Any other result hands control to the view's
                    // refresh.
                    mRootView.showLocation(location)
                    locationClient!!.stop()
                }
                else -> mRootView.refresh()
            }
        }
    }
}
