/*
 * Presenter for an H5 WebView page that puts native features behind the page: QQ and WeChat login,
 * camera recording, QR scanning, a device identifier and Baidu location. Each feature needing a
 * runtime permission asks for it through PermissionUtil on Android M and above and acts straight
 * away below M. Results go back only through mRootView callbacks, such as showMessage,
 * showUserInfo with a JSON string, setImei and showLocation. initTencent must run before any QQ
 * call because tencent is lateinit. startLocation creates the location client, LocationReceiver
 * stops it after the first usable fix, and onDestroy stops it and drops every injected reference.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import android.util.Log

import timber.log.Timber

import cn.com.pelrara.publicinspectegova.PublicApp
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.getUniqueId
import cn.com.pelrara.publicinspectegova.app.utils.recordVideo
import cn.com.pelrara.publicinspectegova.app.utils.toJson
import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.jess.arms.http.imageloader.ImageLoader
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.PermissionUtil
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import me.jessyan.rxerrorhandler.core.RxErrorHandler

import org.json.JSONObject

/**
 * WebView 页面的 Presenter层
 */
class H5WebViewPresenter(model: H5WebViewContract.H5WebViewDataSource, rootView: H5WebViewContract.H5WebView
            , errorHandler: RxErrorHandler?
            , application: Application?
            , imageLoader: ImageLoader?
            , appManager: AppManager?) : BasePresenter<H5WebViewContract.H5WebViewDataSource, H5WebViewContract.H5WebView>(model, rootView) {
    /**
     * Injected dependencies are held in nullable vars so onDestroy can clear them; methods that
     * dereference application with !! must therefore not run after onDestroy.
     */
    private var errorHandler: RxErrorHandler? = errorHandler
    private var application: Application? = application
    private var imageLoader: ImageLoader? = imageLoader
    private var appManager: AppManager? = appManager
    /**
     * Assigned only by initTencent; reading it earlier throws
     * UninitializedPropertyAccessException, so loginQq, fetchUserInfo and saveAuthInfo all depend
     * on initTencent having run.
     */
    lateinit var tencent: Tencent
    /**
     * A single SdkAuthListener instance, so every QQ login started by loginQq reports to the same
     * handler, which saves the token and then fetches the profile.
     */
    val tencentListener: IUiListener = SdkAuthListener()
    //定位
    var locationClient: LocationClient? = null
        /**
         * Only startLocation assigns a client and only onDestroy clears it, so restartLocation and
         * LocationReceiver rely on startLocation having run first.
         */
        private set

    /**
     * The client is stopped before the references are nulled, so no location callback reaches a
     * presenter whose view and application are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (locationClient != null) {
            locationClient!!.stop()
            locationClient = null
        }
        this.errorHandler = null
        this.appManager = null
        this.imageLoader = null
        this.application = null
        if (locationClient != null) {
            locationClient!!.stop()
            locationClient = null
        }
    }

    /**
     * 初始化tencent对象
     */
    fun initTencent() {
        // The application context is passed as the context for the SDK instance; the app id must
        // match the one used for the session calls in loginQq.
        tencent = Tencent.createInstance(AppConfig.qqAppId, application)
    }

    /**
     * 是否安装qq
     *
     * @return
     */
    fun isQqInstalled(): Boolean {
        // Flag 0 asks for basic package info only; the loop returns true on the first of two
        // package names it recognises, so either client counts as installed.
        val packages = application!!.packageManager.getInstalledPackages(0)
        if (packages != null) {
            for (pi in packages) {
                val packageName = pi.packageName
                if (packageName == "com.tencent.mobileqq" || packageName == "com.tencent.tim") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * qq登录授权
     */
    fun loginQq() {
        // A stored session that is still valid for the app id is loaded into the SDK cache, and
        // the profile is fetched without showing any login UI.
        if (tencent.checkSessionValid(AppConfig.qqAppId)) {
            val jsonObject = tencent.loadSession(AppConfig.qqAppId)
            tencent.initSessionCache(jsonObject)
            fetchUserInfo()
        } else {
            Timber.d("token过期，请调用登录接口拉起手Q授权登录")
            // isSessionValid looks at the in-memory session, while checkSessionValid above looks
            // at the stored one; if memory still says valid, logout clears it before login starts
            // fresh.
            if (!tencent.isSessionValid) {
                tencent.login(mRootView.activity, "all", tencentListener)
            } else {
                tencent.logout(application)
                // The stored session has expired: QQ authorization is launched again.
                tencent.login(mRootView.activity, "all", tencentListener)
            }
        }
    }

    /**
     * 微信授权登录
     */
    fun loginWeChat() {
        // The request asks for the user-profile scope; the fixed state string is sent along with
        // the request, and PublicApp.WXapi being null means nothing is sent at all.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_publicinsepct_pelrara"
        PublicApp.WXapi?.sendReq(req)
    }

    /**
     * 第一次打开定位权限
     */
    fun requestLocationPermission() {
        //请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The success callback is empty because this only asks for location permission ahead
            // of time; locating itself starts in startLocation. Below M nothing is asked.
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了定位请求会导致定位失败！")
                }

                override fun onRequestPermissionSuccess() {

                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了定位请求会导致定位失败！")
                }
            }, mRootView.rxPermissions
                    , errorHandler
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * 定位服务可用性
     *
     * @param context
     * @return
     */
    fun isLocationEnabled(context: Context): Boolean {
        // Either provider is enough: with GPS off and network location on, the result is still
        // true.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    /**
     * 使用外部相机
     */
    fun openCamera() {
        //权限请求，只有在动态权限大于6.0才有用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Recording starts only from the success callback; both denial paths show the same
            // message, and below M recordVideo runs at once.
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了相机请求导致不能拍照和视频！")
                }

                override fun onRequestPermissionSuccess() {
                    recordVideo(mRootView.activity)
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了相机请求导致不能拍照和视频！")
                }
            }, mRootView.rxPermissions
                    , errorHandler
                    , Manifest.permission.CAMERA)
        } else {
            recordVideo(mRootView.activity)
        }
    }

    /**
     * 扫描二维码
     */
    fun scanQRCode() {

        //权限请求，只有在动态权限大于6.0才有用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same camera permission and messages as openCamera, but a grant opens the view's
            // scanner instead of recording.
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了相机请求导致不能拍照和视频！")
                }

                override fun onRequestPermissionSuccess() {
                    mRootView.startScan()
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了相机请求导致不能拍照和视频！")
                }
            }, mRootView.rxPermissions
                    , errorHandler
                    , Manifest.permission.CAMERA)
        } else {
            // Below Android M, the camera permission needs no runtime grant, so the scanner is
            // started directly.
            mRootView.startScan()
        }
    }

    /**
     * 获取设备信息
     */
    fun loadDeviceInfo() {
        //权限请求，只有在动态权限大于6.0才有用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // READ_PHONE_STATE is asked for before reading the identifier; the value goes to the
            // view through setImei.
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了获取设备信息的请求可能会导致登录失败！")
                }

                // The lint check cannot see that this callback runs only after the grant, so it is
                // suppressed here.
                @SuppressLint("MissingPermission")
                override fun onRequestPermissionSuccess() {
                    mRootView.setImei(application!!.getUniqueId())
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了获取设备信息的请求可能会导致登录失败！")
                }
            }, mRootView.rxPermissions
                    , errorHandler
                    , Manifest.permission.READ_PHONE_STATE)
        } else {
            mRootView.setImei(application!!.getUniqueId())
        }
    }

    /**
     * GPS请求
     */
    fun startLocation() {
        // A new client and a new LocationReceiver are created on each call; the options below are
        // all set on this client before it can start.
        locationClient = LocationClient(application)
        locationClient!!.registerLocationListener(LocationReceiver())
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //设置定位模式为高精度
        option.setCoorType("bd09ll")                        //设置返回的定位结果坐标系
        // One request every 1000 ms; LocationReceiver stops the client after the first good fix,
        // so in practice one result is delivered per start.
        option.scanSpan = 1000                       //设置发起定位请求的间隔
        option.isOpenGps = true                //设置使用gps
        option.isLocationNotify = true                //设置当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false)        //设置在stop的时候不杀死定位进程
        option.SetIgnoreCacheException(false)
        // 5 * 60 * 1000 = 300000 ms, so cached WiFi data counts as valid for five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000)    //WiFi缓存有效期
        option.setEnableSimulateGps(false)        //不过滤GPS仿真结果
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedAddress(true)
        // Options must be set before start, which follows the permission grant below.
        locationClient!!.locOption = option

        //显示一个权限请求框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // start runs only from the success callback, so a denial leaves the configured client
            // created but not started.
            PermissionUtil.requestPermission(object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    //开始定位
                    locationClient!!.start()
                }

                override fun onRequestPermissionFailure(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了定位请求会导致定位失败！")
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
                    mRootView.showMessage("您拒绝了定位请求会导致定位失败！")
                }
            }, mRootView.rxPermissions
                    , errorHandler
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            //开始定位
            locationClient!!.start()
        }
    }

    /**
     * 重新启动定位
     */
    fun restartLocation() {
        // Reuses the client and options from startLocation without asking for permission again;
        // calling it before startLocation, or after onDestroy, throws on !!.
        locationClient!!.start()
    }

    /**
     * 获取qq用户信息
     */
    private fun fetchUserInfo() {
        // Results go to the page as JSON through showUserInfo. errorCode 0 means success with user
        // fields, 1 means cancelled and 2 means error.
        if (tencent.isSessionValid) {
            // Each callback reports to the page through showUserInfo as JSON: errorCode 0 with
            // profile fields, 1 on cancel, 2 on error.
            val listener = object : IUiListener {
                override fun onError(e: UiError) {
                    Timber.e("onError: " + e.errorDetail)
                    val result = HashMap<String, Any>()
                    result["errorCode"] = 2
                    result["errorMsg"] = "QQ授权登录异常"
                    mRootView.showUserInfo(result.toJson())
                }

                override fun onComplete(response: Any) {
                    Timber.d(response.toString() + "")
                    // as? gives null for a response that is not a JSONObject, and in that case
                    // nothing is sent to the page; fields missing from a JSONObject fall back to
                    // empty strings.
                    val jsonObject = response as? JSONObject
                    try {
                        if (jsonObject != null) {
                            val nickName = if (jsonObject.has("nickname")) jsonObject.getString("nickname") else ""
                            val gender = if (jsonObject.has("gender")) jsonObject.getString("gender") else ""
                            val imageUrl = if (jsonObject.has("figureurl_qq_2")) jsonObject.getString("figureurl_qq_2") else ""
                            val openId = tencent.openId
                            val result = HashMap<String, Any>()
                            result["nickName"] = nickName
                            result["gender"] = gender
                            result["imageUrl"] = imageUrl
                            result["openId"] = openId
                            result["errorCode"] = 0
                            result["errorMsg"] = ""
                            mRootView.showUserInfo(result.toJson())
                        }
                    } catch (e: Exception) {
                        // Any exception while reading fields is passed to onError, so the page
                        // receives errorCode 2 instead of nothing.
                        onError(UiError(-1, e.toString(), null))
                    }

                }

                override fun onCancel() {
                    Timber.d("onCancel: 获取用户信息")
                    val result = HashMap<String, Any>()
                    result["errorCode"] = 1
                    result["errorMsg"] = "QQ授权登录取消"
                    mRootView.showUserInfo(result.toJson())
                }
            }
            // The token used here comes either from initSessionCache in loginQq or from
            // saveAuthInfo after a fresh login.
            UserInfo(application, tencent.qqToken).getUserInfo(listener)
        }
    }

    /**
     * qq授权登录处理类
     */
    internal open inner class AuthListener : IUiListener {

        /**
         * A null or empty response counts as a failed login and is only logged; the page gets no
         * message in that case.
         */
        override fun onComplete(response: Any?) {
            if (null == response) {
                Timber.d("返回为空 登录失败")
                return
            }
            val jsonResponse = response as JSONObject
            if (jsonResponse.length() == 0) {
                Timber.d("返回为空 登录失败")
                return
            }
            Timber.d(response.toString())
            mRootView.showMessage("登录成功")
            // Subclasses handle the token through this hook; the base class has already shown the
            // success message.
            onAuthValues(jsonResponse)
        }

        override fun onError(e: UiError) {
            Timber.e("onError: " + e.errorDetail)
        }

        override fun onCancel() {
            Timber.d("onCancel: 取消授权")
        }

        /**
         * No-op by default, so a plain AuthListener only logs and shows the message.
         */
        protected open fun onAuthValues(jsonResponse: JSONObject) {

        }
    }

    /**
     * qq授权登录处理类
     */
    internal inner class SdkAuthListener : AuthListener() {

        /**
         * saveAuthInfo must come before fetchUserInfo, which checks isSessionValid and reads
         * qqToken, both set by saveAuthInfo.
         */
        override fun onAuthValues(jsonResponse: JSONObject) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime())
            saveAuthInfo(jsonResponse)
            fetchUserInfo()
        }
    }

    /**
     * 保存授权信息
     * @param response
     */
    fun saveAuthInfo(response: JSONObject) {
        // getString throws JSONException when a key is absent, which is caught and logged; the
        // token and openid are applied only when all three values are non-empty.
        try {
            val access_token = response.getString("access_token")
            val expires_in = response.getString("expires_in")
            val openID = response.getString("openid")
            if (!access_token.isNullOrEmpty() && !expires_in.isNullOrEmpty() && !openID.isNullOrEmpty()) {
                tencent.setAccessToken(access_token, expires_in)
                tencent.setOpenId(openID)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * 定位接收
     */
    internal inner class LocationReceiver : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // GPS, network and offline fix types fall through to showLocation; every other type
            // counts as a failure.
            when (location.locType) {
                BDLocation.TypeGpsLocation -> {
                }
                BDLocation.TypeNetWorkLocation -> {
                }
                BDLocation.TypeOffLineLocation -> {
                }
                else -> {
                    //show Error
                    mRootView.showLocationFailed()
                    // Returning here skips the stop below, so the client keeps running after a
                    // failed result.
                    return
                }
            }
            mRootView.showLocation(location)
            // Stopping after the first usable fix ends the 1000 ms request cycle; restartLocation
            // can start it again.
            locationClient!!.stop()
        }

    }
}
