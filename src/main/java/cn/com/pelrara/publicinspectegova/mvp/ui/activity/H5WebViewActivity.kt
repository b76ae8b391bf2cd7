/*
 * Hosts an X5 WebView that shows the H5 page named by the "url" extra and gives its JavaScript
 * native features through JsBridge, registered as "jsInterface". Results go back to the page by
 * loading "javascript:callbackX(...)" URLs: location, WeChat user info and QR scan text.
 * File-chooser results go back through the stored ValueCallbacks. The page first sets acceptType,
 * useFile and multiple from JS, and these decide which picker opens. showLoading raises the
 * loading flag. An "H5_LOAD_FINISH" event from onPageFinished, from JS loadFinish or from the
 * 20-second timer leads to h5LoadFinish and hideLoading. The download and WeChat receivers are
 * registered in initData and released in onDestroy.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.Toast
import butterknife.BindView
import cn.com.pelrara.publicinspectegova.BaseActivity
import cn.com.pelrara.publicinspectegova.PublicApp
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.pickMusic
import cn.com.pelrara.publicinspectegova.app.utils.pickVideo
import cn.com.pelrara.publicinspectegova.app.utils.shareWebpage
import cn.com.pelrara.publicinspectegova.app.utils.toJson
import cn.com.pelrara.publicinspectegova.app.utils.StorageDirs
import cn.com.pelrara.publicinspectegova.di.component.DaggerH5Component
import cn.com.pelrara.publicinspectegova.di.module.H5WebViewModule
import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
import cn.com.pelrara.publicinspectegova.mvp.presenter.H5WebViewPresenter
import com.baidu.location.BDLocation
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.DeviceUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.Tencent
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class H5WebViewActivity : BaseActivity<H5WebViewPresenter>(), H5WebViewContract.H5WebView {

    /**
     * Gives the contract and presenter this Activity to start intents and request permissions
     * with.
     */
    override val activity: Activity
        get() = this

    /**
     * Nothing in this class assigns it; onDestroy sets it back to null.
     */
    override var rxPermissions: RxPermissions? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        // Passing H5WebViewModule(this) lets the injected presenter call back into this view;
        // inject fills the presenter that initData dereferences with !!.
        DaggerH5Component.builder()
                .appComponent(appComponent)
                .h5WebViewModule(H5WebViewModule(this))
                .build()
                .inject(this)
    }

    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_h5_web_view
    }

    /**
     * Tries the location-source settings screen first. If no activity handles that, it reuses the
     * same intent with the general settings action; a second failure is swallowed.
     * FLAG_ACTIVITY_NEW_TASK is set on both attempts.
     */
    fun openLocationSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.action = Settings.ACTION_SETTINGS
            try {
                startActivity(intent)
            } catch (ee: Exception) {
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        // A disabled location service only triggers a toast and the settings screen; setup
        // continues either way, so the page still loads without location.
        if (!presenter!!.isLocationEnabled(this)) {
            val toast = Toast.makeText(this, "请打开定位，便于我们更好的确定案件发生位置！", Toast.LENGTH_LONG)
            toast.show()
            openLocationSettings()
        }
        // Order matters: the permission request and location start come before the page loads, so
        // locationJson may already hold a result when JS first reads locationInfo.
        presenter!!.requestLocationPermission()
        presenter!!.initTencent()
        presenter!!.startLocation()
        presenter!!.loadDeviceInfo()


        // Registered before the page loads so a WeChat login started from JS can deliver its
        // broadcast to wxReceiver.
        registerWxReceiver()

        url = intent.getStringExtra("url")
        // An empty or missing address only shows a message; loadPage still runs with that value.
        if (url.isNullOrEmpty()) {
            showMessage("错误的地址")
        }

        // The bridge, clients and settings must be attached before the first loadUrl, or the first
        // page would run without jsInterface.
        initWebView()
        loadPage(url)

        // This receiver is unregistered in onDestroy without a null check, so it has to be
        // registered on every initData path.
        downloadReceiver = DownloadReceiver()
        val dIntentFilter = IntentFilter()
        dIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadReceiver, dIntentFilter)

        // 20秒后仍在加载则关闭页面
        timer.schedule(object : TimerTask() {
            // Runs on the Timer's background thread. If the page has still not reported completion
            // after 20000 ms, it clears the flag, posts false under "H5_LOAD_FINISH" (h5LoadFinish
            // ignores the value) and closes the page.
            override fun run() {
                Timber.d("20s到了")
                if (loading) {
                    Timber.d("连不上")
                    loading = false
                    EventBus.getDefault().post(loading, "H5_LOAD_FINISH")
                    finish()
                }
            }
        }, 20000)
    }

    private fun initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A non-zero result of the flag mask means the app was built debuggable, so remote
            // WebView debugging is only switched on for such builds.
            if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        // Forces software rendering for the whole WebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        // Together with setSupportMultipleWindows(true), window.open and target=_blank links reach
        // H5WebChromeClient.onCreateWindow instead of being loaded in place.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        settings.useWideViewPort = true  //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小

        // 开启database storage API功能
        settings.databaseEnabled = true
        //开启Application Caches功能
        settings.setAppCacheEnabled(true)

        // getDir returns, and creates if needed, an app-private directory that holds the
        // geolocation permission database.
        val cacheDirPath = applicationContext.getDir("database", Context.MODE_PRIVATE).path
        settings.setGeolocationDatabasePath(cacheDirPath)
        settings.setGeolocationEnabled(true)

        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        // With LOAD_NO_CACHE every load goes to the network, even though AppCache and DOM storage
        // are enabled above.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE  //关闭webview中缓存
        settings.allowFileAccess = true  //设置可以访问文件
        settings.loadsImagesAutomatically = true //支持自动加载图片
        settings.defaultTextEncodingName = "utf-8"//设置编码格式
        settings.setAllowFileAccessFromFileURLs(true)
        settings.setAllowUniversalAccessFromFileURLs(true)

        // Page scripts reach the bridge as window.jsInterface; only methods and getters marked
        // @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(JsBridge(), "jsInterface")
        webView.setWebChromeClient(H5WebChromeClient())
        webView.setWebViewClient(H5WebViewClient())
        // Only the URL from the download callback is used. Nothing is fetched until the user
        // confirms the dialog, which then hands the URL to downloadFile.
        webView.setDownloadListener { url, _, _, _, _ ->
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.is_download_tip))
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        downloadFile(url)
                    }
                    .show()
        }
    }

    /**
     * Reuses this instance for a new URL. Each call schedules another 20-second check, and earlier
     * tasks stay on the same Timer. All of them act on the shared loading flag.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            url = intent.getStringExtra("url")
            if (url.isNullOrEmpty()) {
                showMessage("错误的地址")
            }
            loadPage(url)

            timer.schedule(object : TimerTask() {
                override fun run() {
                    Timber.d("20s到了")
                    if (loading) {
                        Timber.d("连不上")
                        loading = false
                        EventBus.getDefault().post(loading, "H5_LOAD_FINISH")
                        finish()
                    }
                }
            }, 20000)
        }
    }

    // Links to the city page's own site open in this page, which carries jsInterface; links to
    // other sites open in the browser.
    private fun openLink(link: String) {
        if (Uri.parse(link).host == Uri.parse(url.orEmpty()).host) {
            webView.loadUrl(link)
        } else {
            try {
                // With no app able to open the link, the tap is silently dropped.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * showLoading runs first so the loading flag is already true while the page starts, which
     * blocks Back and arms the timer checks.
     */
    private fun loadPage(url: String?) {
        showLoading()
        webView.loadUrl(url)
    }

    // 页面加载中标识，加载中屏蔽返回键
    var loading: Boolean = false

    // Closes a page still loading after 20 s; cancelled when the page is destroyed.
    private val timer = Timer()

    /**
     * Back does nothing while loading. Otherwise it walks WebView history first. On the last page
     * a second press within delayMillis (2000 ms) is needed to leave.
     */
    override fun onBackPressed() {
        if (loading) {
            return
        }
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (backPressedOnce) {
                super.onBackPressed()
            } else {
                val toast = Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT)
                toast.show()
                backPressedOnce = true
                // Dropping any queued reset first restarts the 2000 ms window from this press.
                handler.removeMessages(msgWhat)
                handler.sendEmptyMessageDelayed(msgWhat, delayMillis)
            }
        }
    }

    /**
     * Hides the whole rootView while loading. It enters full screen only when the launching intent
     * carried isFullscreen=true.
     */
    override fun showLoading() {
        Timber.i("showLoading")
        rootView.visibility = View.GONE
        loading = true
        if (intent.getBooleanExtra("isFullscreen", false)) {
            DeviceUtils.fullScreen(this)
        }
    }

    /**
     * Reverses showLoading. It also switches the three state views so only contentView is visible.
     */
    override fun hideLoading() {
        Timber.i("hideLoading")
        loading = false
        rootView.visibility = View.VISIBLE
        if (intent.getBooleanExtra("isFullscreen", false)) {
            DeviceUtils.exitFullScreen(this)
        }
        loadingView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
    }

    /**
     * Logs the message and shows it as a snackbar.
     */
    override fun showMessage(message: String) {
        com.jess.arms.utils.LogUtils.debugInfo(message)
        com.jess.arms.utils.ArmsUtils.snackbarText(message)
    }

    /**
     * Cancelling the Timer first stops pending 20-second tasks from calling finish or posting
     * events after destruction. The WebView is paused before destroy. Receivers and the cached
     * chooser sheet are released before super.
     */
    override fun onDestroy() {
        timer.cancel()
        unregisterReceiver(downloadReceiver)
        rxPermissions = null
        webView.onPause()
        webView.destroy()

        if (chooserDialog != null) {
            chooserDialog!!.dismiss()
            chooserDialog = null
        }

        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver)
        }
        super.onDestroy()
    }

    /**
     * Tencent.onActivityResultData runs first, so QQ login results reach the presenter's listener
     * whatever the request code. Any result other than RESULT_OK ends in callbackUpload(null),
     * which releases a waiting file chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, intent, presenter!!.tencentListener)
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择返回码
            val photoType = PhotoPreview.REQUEST_CODE
            // 图片选择返回码
            val stateCode = PhotoPicker.REQUEST_CODE
            // 相机拍照标识
            val tagCamerm = 101
            val urls: Array<Uri>
            // After callbackUploadMulti both callbacks are already null, so the following
            // callbackUpload(null) does nothing. If the picker returned no photos, that call is
            // the one that answers the page with null.
            if (requestCode == photoType || requestCode == stateCode) {
                if (intent != null) {
                    val photos = intent.getStringArrayListExtra(
                            PhotoPicker.KEY_SELECTED_PHOTOS)
                    urls = photos.orEmpty().map { Uri.fromFile(File(it)) }.toTypedArray()
                    if (photos != null && photos.size > 0) {
                        callbackUploadMulti(urls)
                    }
                    callbackUpload(null)
                } else {
                    callbackUpload(null)
                }
            } else if (requestCode == tagCamerm) {
                // The camera result is read as a file path from the "CAMEAR_PATH" extra and
                // wrapped as a file Uri.
                val result = intent?.getStringExtra("CAMEAR_PATH")
                if (result.isNullOrEmpty()) {
                    callbackUpload(null)
                } else {
                    val url = Uri.fromFile(File(result!!))
                    callbackUpload(url)
                }
            } else if (requestCode == requestVideo || requestCode == requestVideoAdd) {
                Timber.i("录像视频状态码：$requestCode")
                callbackUpload(intent?.data)
            } else if (requestCode == requestAudio || requestCode == requestAudioAdd) {
                Timber.i("录音声音声音状态码：$requestCode")
                callbackUpload(intent?.data)
            } else if (requestCode == requestScan && intent != null) {
                val bundle = intent.extras
                if (bundle != null) {
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                        val result = bundle.getString(CodeUtils.RESULT_STRING)
                        webView.loadUrl("javascript:callbackScanQRCode(" + JSONObject.quote(result) + ")")
                    } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    }
                }
            }
        } else {
            // A cancelled picker also answers with null; the WebView waits for an answer on every
            // chooser it opens.
            callbackUpload(null)
        }
    }

    // 回传单个文件
    private fun callbackUpload(uri: Uri?) {
        if (fileCallbackMulti != null) {
            if (uri != null) fileCallbackMulti?.onReceiveValue(arrayOf(uri)) else fileCallbackMulti?.onReceiveValue(null)
            fileCallbackMulti = null
        } else if (fileCallback != null) {
            if (uri != null) fileCallback?.onReceiveValue(uri) else fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }

    // 回传多个文件
    private fun callbackUploadMulti(result: Array<Uri>) {
        if (fileCallbackMulti != null) {
            fileCallbackMulti?.onReceiveValue(result)
            fileCallbackMulti = null
        } else if (fileCallback != null) {
            fileCallback?.onReceiveValue(result[0])
            fileCallback = null
        }
    }

    /**
     * onlyPhotos=false adds the camera tile. When multiple is false the picker is capped at one
     * photo; otherwise the builder's own count is used. The chooser callbacks pass useFile as
     * onlyPhotos, so useFile=true hides the camera.
     */
    private fun openPhotoPicker(onlyPhotos: Boolean) {
        val builder = PhotoPicker.builder()
                .setShowGif(true)
                .setPreviewEnabled(true)
        if (!onlyPhotos) {
            builder.setShowCamera(true)
        }
        if (!multiple) {
            builder.setPhotoCount(1)
        }
        builder.start(this)
    }

    /**
     * Filled by openFileChooser, the older single-file chooser hook.
     */
    var fileCallback: ValueCallback<Uri>? = null
    /**
     * Filled by onShowFileChooser; it takes precedence over fileCallback when results come back.
     */
    var fileCallbackMulti: ValueCallback<Array<Uri>>? = null
    /**
     * Set by the page through acceptType(); the chooser hooks read it instead of the WebView's own
     * accept types.
     */
    var acceptType = "image/*"
    var useFile = true
    var multiple = false
    var channelId = ""
    /**
     * Built once and then reused; onDestroy dismisses it.
     */
    var chooserDialog: QMUIBottomSheet? = null
    private var wxReceiver: BroadcastReceiver? = null

    private fun showChooser() {
        if (chooserDialog != null) {
            chooserDialog?.show()
        } else {
            val builder = QMUIBottomSheet.BottomGridSheetBuilder(this)
            if (acceptType.contains("image")) {
                builder.addItem(R.drawable.icon_camera, getString(R.string.camera), tagCamera, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                if (useFile) {
                    builder.addItem(R.drawable.icon_pics, getString(R.string.pics), tagPics, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                }
            }
            if (acceptType.contains("audio")) {
                builder.addItem(R.drawable.icon_soundrec, getString(R.string.audiorec), tagAudioRec, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                if (useFile) {
                    builder.addItem(R.drawable.icon_soundadd, getString(R.string.soundadd), tagSoundAdd, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                }
            }
            if (acceptType.contains("video")) {
                builder.addItem(R.drawable.icon_videorec, getString(R.string.videorec), tagVideoRec, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                if (useFile) {
                    builder.addItem(R.drawable.icon_videoadd, getString(R.string.vidoadd), tagVideoAdd, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                }
            }
            // Each tile's tag selects the source. Audio recording returns under requestAudio, and
            // the other sources are started by the picker utilities or the presenter.
            builder.setOnSheetItemClickListener { dialog, itemView ->
                dialog.dismiss()
                val tag = itemView.tag
                when (tag) {
                    tagCamera -> openPhotoPicker(false)
                    tagPics -> openPhotoPicker(true)
                    tagAudioRec -> startActivityForResult(Intent(this, AudioRecActivity::class.java), requestAudio)
                    tagSoundAdd -> pickMusic(this)
                    tagVideoRec -> presenter!!.openCamera()
                    tagVideoAdd -> pickVideo(this)
                }
            }
                    .setButtonText(getString(R.string.btn_cancel))
                    .setButtonClickListener { chooserDialog?.dismiss(); callbackUpload(null) }
            chooserDialog = builder.build()
            chooserDialog?.setOnCancelListener { callbackUpload(null) }
            chooserDialog?.show()
        }
    }

    /**
     * locationJson is built by hand. It becomes an error object when either the address or the
     * description is empty. For example, 30.1, 120.2 and address parts "A" and "B" give
     * {"latitude":30.1,"longitude":120.2,"address":"AB"}, and quote escapes the address.
     */
    override fun showLocation(location: BDLocation) {
        val latitude = location.latitude
        val longitude = location.longitude
        val addressDetail = location.addrStr + location.locationDescribe
        if (location.addrStr.isNullOrEmpty() || location.locationDescribe.isNullOrEmpty()) {
            locationJson = "{\"error\":\"定位失败\"}"
        } else {
            locationJson = "{\"latitude\":$latitude,\"longitude\":$longitude,\"address\":${JSONObject.quote(addressDetail)}}"
        }
        webView.loadUrl("javascript:callbackLocation($locationJson)")
    }

    /**
     * The same error JSON as an empty address; it is also kept for later locationInfo reads.
     */
    override fun showLocationFailed() {
        locationJson = "{\"error\":\"定位失败\"}"
        webView.loadUrl("javascript:callbackLocation($locationJson)")
    }

    /**
     * userInfo is inserted as a raw JS object literal, so it must already be valid JSON;
     * registerWxReceiver supplies it through toJson.
     */
    override fun showUserInfo(userInfo: String) {
        webView.loadUrl("javascript:callbackUserInfo($userInfo)")
    }

    override fun startScan() {
        startActivityForResult(Intent(this, CaptureActivity::class.java), requestScan)
    }

    /**
     * Each tile passes the same page-supplied json to shareWebpage with a different WeChat scene:
     * chat, moments or favourites.
     */
    fun showShareDialog(json: String) {
        QMUIBottomSheet.BottomGridSheetBuilder(this)
                .addItem(R.drawable.umeng_socialize_wechat, getString(R.string.wechat), tagWechat, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.drawable.umeng_socialize_wxcircle, getString(R.string.wxcircle), tagWxCircle, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.drawable.umeng_socialize_fav, getString(R.string.fav), tagFav, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .setButtonText(getString(R.string.share_cancel))
                .setOnSheetItemClickListener { dialog, itemView ->
                    dialog.dismiss()
                    val tag = itemView.tag
                    when (tag) {
                        tagWechat -> shareWebpage(json, SendMessageToWX.Req.WXSceneSession, this)
                        tagWxCircle -> shareWebpage(json, SendMessageToWX.Req.WXSceneTimeline, this)
                        tagFav -> shareWebpage(json, SendMessageToWX.Req.WXSceneFavorite, this)
                    }
                }
                .build()
                .show()
    }

    /**
     * The Boolean is ignored, so the timer's false and the true from the page both end loading.
     * Clearing history stops Back from returning to pages loaded before this point.
     */
    @Subscriber(tag = "H5_LOAD_FINISH")
    fun h5LoadFinish(finish: Boolean) {
        webView.clearHistory()
        Timber.i("页面加载完成")
        hideLoading()
    }


    /**
     * The stored value is exposed to the page through the channelId getter and visitorLogin.
     */
    override fun setImei(imei: String) {
        channelId = imei
    }

    inner class H5WebViewClient : WebViewClient() {

        /**
         * Returns true for every URL, so the WebView never navigates on its own. http and https
         * links go through openLink, and any other scheme is dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                openLink(url)
            }
            return true
        }

        /**
         * Cancelling makes any page with a certificate error fail to load instead of proceeding.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            Timber.e("onReceivedSslError")
            handler?.cancel()
        }

        /**
         * Only logs; showing errorView is left to other code.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Timber.e("onReceivedError")
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Timber.e("onReceivedError")
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            Timber.e("onReceivedHttpError")
        }

        override fun onPageFinished(view: WebView?, s: String?) {
            super.onPageFinished(view, s)
            if (s == url) {
                EventBus.getDefault().post(true, "H5_LOAD_FINISH")
            }
        }
    }

    inner class H5WebChromeClient : WebChromeClient() {

        /**
         * Grants geolocation to every origin without remembering it (retain=false), so each
         * request is granted again.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
            callback?.invoke(origin, true, false)
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onCloseWindow(webView: WebView?) {
            super.onCloseWindow(webView)
        }

        /**
         * Gives each popup a throwaway WebView whose client sends the first http or https link it
         * tries to open to openLink. Passing it through WebViewTransport and sendToTarget
         * completes the window creation; returning true reports that the window was created.
         */
        override fun onCreateWindow(webView: WebView?, isDialog: Boolean, isUserGesture: Boolean, message: Message?): Boolean {
            val context: Context = webView!!.context
            val newDetailWebview = WebView(context)
            // 新窗口中的链接在当前页面打开
            newDetailWebview.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
                    return if (url.startsWith("http:") || url.startsWith("https:")) {
                        openLink(url)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(webView, url)
                    }
                }
            })
            val transport = message!!.obj as WebView.WebViewTransport
            transport.webView = newDetailWebview
            message.sendToTarget()
            return true
        }

        /**
         * Older chooser hook. A still-pending callback is answered with null first so that request
         * is not left open. An image-only acceptType goes straight to the photo picker; anything
         * else opens the chooser sheet.
         */
        override fun openFileChooser(uploadFile: ValueCallback<Uri>, s: String?, s1: String?) {
            if (fileCallback != null) {
                fileCallback?.onReceiveValue(null)
            }
            fileCallback = uploadFile
            if (!acceptType.contains("video") && !acceptType.contains("audio") && acceptType.contains("image")) {
                openPhotoPicker(useFile)
            } else {
                showChooser()
            }
        }

        /**
         * Same routing as openFileChooser for the array-based callback. fileChooserParams is not
         * used. Returning true tells the WebView that the app will deliver the result.
         */
        override fun onShowFileChooser(webView: WebView?, uploadMsgs: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            if (fileCallbackMulti != null) {
                fileCallbackMulti?.onReceiveValue(null)
            }
            fileCallbackMulti = uploadMsgs
            if (!acceptType.contains("video") && !acceptType.contains("audio") && acceptType.contains("image")) {
                openPhotoPicker(useFile)
            } else {
                showChooser()
            }
            return true
        }
    }

    inner class JsBridge {
        @get:JavascriptInterface
        val versionName: String
            get() = DeviceUtils.getVersionName(this@H5WebViewActivity)

        @get:JavascriptInterface
        val channelId: String
            get() = this@H5WebViewActivity.channelId

        @JavascriptInterface
        fun md5(): String {
            return "md5_salt_placeholder"
        }

        /**
         * Starts a fresh location request but returns the last stored locationJson at once; it is
         * empty before the first result. The new fix reaches the page later through
         * callbackLocation.
         */
        @get:JavascriptInterface
        val locationInfo: String
            get() {
                Log.i("H5WebViewActivity", "重新获取当前位置")
                presenter!!.restartLocation()
                Log.i("H5WebViewActivity", locationJson)
                return locationJson
            }

        /**
         * Returns the same stored value as the channelId getter.
         */
        @JavascriptInterface
        fun visitorLogin(): String {
            return channelId
        }

        /**
         * Each URL gets the "#url_ignore" suffix before preview. position indexes into pics.
         */
        @JavascriptInterface
        fun openPhotoPreview(position: Int, pics: Array<String>) {
            val list = ArrayList<String>()
            for (url in pics) {
                list.add("$url#url_ignore")
            }
            PhotoPreview.builder()
                    .setPhotos(list)
                    .setCurrentItem(position)
                    .setShowDeleteButton(false)
                    .start(this@H5WebViewActivity)
        }

        /**
         * An empty return means the share sheet was shown; otherwise the page receives a message
         * to display. PublicApp.WXapi is dereferenced with !!.
         */
        @JavascriptInterface
        fun shareNews(json: String): String {
            var error = ""
            val wxapi = PublicApp.WXapi!!
            if (!wxapi.isWXAppInstalled) {
                Timber.e("未安装微信客户端")
                error = "您还未安装微信客户端"
            } else {
                showShareDialog(json)
            }
            return error
        }

        /**
         * AppConfig.isZy chooses which server path goes into the share text, and the text is
         * offered through the system chooser.
         */
        @JavascriptInterface
        fun shareApk() {
            val downLoadUrl = if (AppConfig.isZy) {
                "${AppConfig.serverUrl}/down/down.jsp"
            } else {
                "${AppConfig.serverUrl}/update/publicinspect/PublicInspect.apk"
            }
            with(Intent()) {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-" + this@H5WebViewActivity.resources.getString(R.string.app_name) + "，下载地址为：$downLoadUrl")
                type = "text/plain"
                startActivity(Intent.createChooser(this, "市民通分享"))
            }
        }

        /**
         * An empty code produces the same text as shareApk; otherwise the invite code is inserted
         * before the address.
         */
        @JavascriptInterface
        fun shareApkWithInviteCode(code: String) {
            val downLoadUrl = if (AppConfig.isZy) {
                "${AppConfig.serverUrl}/down/down.jsp"
            } else {
                "${AppConfig.serverUrl}/update/publicinspect/PublicInspect.apk"
            }
            with(Intent()) {
                action = Intent.ACTION_SEND
                val name = this@H5WebViewActivity.resources.getString(R.string.app_name)
                if (code.isEmpty()) {
                    putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-$name，下载地址为：$downLoadUrl")
                } else {
                    putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-$name，我的邀请码是$code，下载地址为：$downLoadUrl")
                }
                type = "text/plain"
                startActivity(Intent.createChooser(this, "市民通分享"))
            }
        }

        /**
         * Returns at once. The login result arrives later as a broadcast to wxReceiver and reaches
         * the page through callbackUserInfo.
         */
        @JavascriptInterface
        fun wxLogin(): String {
            Timber.d("微信授权登录")
            val error: String
            val wxapi = PublicApp.WXapi!!
            if (!wxapi.isWXAppInstalled) {
                Timber.e("未安装微信客户端")
                error = "您还未安装微信客户端"
            } else {
                presenter!!.loginWeChat()
                error = ""
            }
            return error
        }

        /**
         * The QQ login result comes back through Tencent.onActivityResultData in onActivityResult.
         */
        @JavascriptInterface
        fun qqLogin(): String {
            Timber.d("QQ授权登录")
            val error: String
            if (presenter!!.isQqInstalled()) {
                presenter!!.loginQq()
                error = ""
            } else {
                error = "您还未安装微信客户端"
            }
            return error
        }

        /**
         * System.exit(0) ends the whole process right after finish, so lifecycle callbacks that
         * would follow finish may not run.
         */
        @JavascriptInterface
        fun exit() {
            finish()
            System.exit(0)
        }

        @JavascriptInterface
        fun openScanQRCode() {
            presenter!!.scanQRCode()
        }

        /**
         * trim drops leading and trailing characters at or below a space, so " 12345 " becomes
         * tel:12345. ACTION_VIEW opens the dialer with the number filled in.
         */
        @JavascriptInterface
        fun dialing(telephoneNumber: String) {
            val uri = Uri.parse("tel:" + telephoneNumber.trim { it <= ' ' })
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }


        @JavascriptInterface
        fun chooseCity() {
            // Opens ChooseCityActivity with the current city from AppConfig as the "city" extra.
            startActivity<ChooseCityActivity>("city" to AppConfig.toCityBean())
        }

        @JavascriptInterface
        fun loadFinish() {
            // Lets the page report completion itself, for loads that onPageFinished's exact URL
            // match misses.
            EventBus.getDefault().post(true, "H5_LOAD_FINISH")
        }

        @JavascriptInterface
        fun acceptType(accept: String) {
            acceptType = accept
        }

        @JavascriptInterface
        fun isMultiple(multiple: Boolean) {
            this@H5WebViewActivity.multiple = multiple
        }

        @JavascriptInterface
        fun isUseFile(useFile: Boolean) {
            this@H5WebViewActivity.useFile = useFile
        }

    }



    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * Its only job is to end the double-press window by clearing backPressedOnce.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == msgWhat) {
                backPressedOnce = false
            }
        }
    }

    var backPressedOnce = false
    @BindView(R.id.contentView)
    internal lateinit var contentView: View
    @BindView(R.id.errorView)
    internal lateinit var errorView: View
    @BindView(R.id.loadingView)
    internal lateinit var loadingView: View
    @BindView(R.id.rootView)
    lateinit var rootView: LinearLayout
    @BindView(R.id.webView)
    lateinit var webView: WebView
    /**
     * The initial page URL: openLink compares hosts against it, and onPageFinished compares
     * finished URLs against it.
     */
    private var url: String? = ""
    /**
     * Last location result as JSON text, returned to the page by the locationInfo getter.
     */
    var locationJson = ""

    private var downloadReceiver: DownloadReceiver? = null
    private inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.i("download onReceive", intent?.toUri(0))
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action) {
                val downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                Log.d("download", "${downloadId.toString()}")
                val manager = context
                        .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val type = manager.getMimeTypeForDownloadedFile(downloadId)
                var mimeType = type
                if (TextUtils.isEmpty(type)) {
                    mimeType = "*/*"
                }
                val query = DownloadManager.Query()
                // 设置过滤条件,这里我们想通过下载id查询具体下载文件
                query.setFilterById(downloadId)
                // 查询
                val cursor = manager.query(query)

                // 分析下载状态
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        // 下载完成
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            Toast.makeText(this@H5WebViewActivity, "下载完成", Toast.LENGTH_SHORT).show()
                            // The download's content Uri, readable by the app that opens it.
                            val downloadedFileUri = manager.getUriForDownloadedFile(downloadId)
                            Log.d("download", "$downloadedFileUri  type=$mimeType")
                            val intentd = Intent(Intent.ACTION_VIEW)
                            intentd.setDataAndType(downloadedFileUri, mimeType)
                            intentd.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            try {
                                context.startActivity(intentd)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                        // 下载失败
                        DownloadManager.STATUS_FAILED -> {
                            Toast.makeText(this@H5WebViewActivity, "下载失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                    cursor.close()
                } else {
                    cursor.close()
                }
            }
        }
    }
    /**
     * The file name comes from the decoded "mediaName" query parameter, after its last '/'. For
     * example, ...?id=3&mediaName=files/a/r.pdf gives "r.pdf". Without that parameter
     * URLUtil.guessFileName is used. The request is limited to Wi-Fi, so it waits until Wi-Fi is
     * available, and the file is written to StorageDirs.getDownloadDir().
     */
    private fun downloadFile(url: String) {
        var filename: String = ""
        try {
            val decodename = URLDecoder.decode(url, "UTF-8")
            val queryStart = decodename.indexOf("?");
            val question = decodename.substring(queryStart + 1)
            val list = question.split("&");
            var mediaName: String? = null
            for (param in list) {
                if (param.startsWith("mediaName")) {
                    val nameStart = param.lastIndexOf("/") + 1
                    mediaName = param.substring(nameStart)
                    break
                }
            }
            filename = mediaName ?: URLUtil.guessFileName(url, null, null)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            Timber.e("url解析失败")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dRequest = DownloadManager.Request(Uri.parse(url))
        dRequest.allowScanningByMediaScanner()
        dRequest
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dRequest.setAllowedOverMetered(true)
        }
        dRequest.setVisibleInDownloadsUi(true)
        dRequest.setAllowedOverRoaming(true)
        dRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        dRequest.setDestinationUri(Uri.fromFile(File(StorageDirs.getDownloadDir(),
                filename)))
        val dManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = dManager.enqueue(dRequest)
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show()
        Log.d("download", "${downloadId.toString()}")
    }

    /**
     * A missing errorCode defaults to 1 and counts as failure. On success, fields of WXUserInfo
     * are copied into the map, with sex 1 mapped to 男 and anything else to 女. Either way the map
     * is sent to the page as JSON through showUserInfo.
     */
    private fun registerWxReceiver() {
        val filter = IntentFilter()
        filter.addAction(action)
        wxReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == action) {
                    Timber.d("接收微信广播")
                    val userInfo = intent.getSerializableExtra("wxuserinfo") as WXUserInfo
                    val errorCode = intent.getIntExtra("errorCode", 1)
                    val json = HashMap<String, Any>()
                    if (errorCode == 0) {
                        json["nickName"] = userInfo.nickname!!
                        json["gender"] = if (userInfo.sex == 1) "男" else "女"
                        json["imageUrl"] = userInfo.headimgurl!!
                        json["openId"] = userInfo.openid!!
                        json["unionId"] = userInfo.unionid!!
                        json["errorCode"] = 0
                        json["errorMsg"] = ""
                    } else {
                        json["errorCode"] = 1
                        json["errorMsg"] = "微信登录失败"
                        showMessage("微信授权失败")
                    }
                    Timber.d("微信返回信息 " + json.toJson())
                    showUserInfo(json.toJson())
                }
            }
        }
        registerReceiver(wxReceiver,filter)
    }

    /**
     * The tags label chooser and share sheet tiles. The request codes 201–204 and 400 go to
     * startActivityForResult and are matched in onActivityResult. msgWhat and delayMillis drive
     * the double-Back window.
     */
    companion object {

        private const val TAG = "H5WebViewActivity"
        var action = "cn.com.pelrara.publicinspect.WXUserInfo"
        var msgWhat = 100
        var delayMillis = 2000L
        // 相机拍照标识
        var tagCamera = 100
        // 系统相册标识
        var tagPics = 101
        // 录音标识
        var tagAudioRec = 102
        // 选择音频标识
        var tagSoundAdd = 103

        // 录像标识
        var tagVideoRec = 104
        // 选择视频标识
        var tagVideoAdd = 105


        var requestAudio = 201
        var requestAudioAdd = 202
        var requestVideo = 203
        var requestVideoAdd = 204

        var tagWechat = 301
        var tagWxCircle = 302
        var tagFav = 303

        var requestScan = 400


    }
}
