/*
 * Drives H5WebViewActivity under Robolectric with two shadows: FixedGeocoder answers every address
 * lookup with one set Address, and TypedDownloads gives every download a PDF type. open grants
 * permissions except those denied, renews the EventBus and sets up a fullscreen activity for a
 * url. close tears down the last one opened. Tests reach the WebView through page and call the
 * jsInterface object through bridge. Results are read as the WebView's last loaded url, started
 * intents, toasts and dialogs.
 */
package cn.com.pelrara.publicinspectegova

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.StorageDirs
import cn.com.pelrara.publicinspectegova.app.utils.getUniqueId
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.ChooseCityActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

/** The city's web page (H5WebViewActivity, H5WebViewPresenter via DaggerH5Component) and its jsInterface. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FixedGeocoder::class, TypedDownloads::class])
class H5WebViewTest {
    /**
     * Default url for open, and the url whose finished load ends the hidden phase in the first
     * test.
     */
    private val cityPage = "http://inspect.example/city/110000/index.html?cityCode=110000"
    /**
     * Holds only the latest controller, so close destroys just that one; earlier opens in the same
     * test stay alive.
     */
    private var controller: ActivityController<H5WebViewActivity>? = null

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * denied lists permissions refused after granting all, such as ACCESS_FINE_LOCATION to stop
     * locating; url may be empty, as in the stuck-page test.
     */
    private fun open(url: String? = cityPage, vararg denied: String): H5WebViewActivity {
        TestSupport.grantAll()
        shadowOf(TestSupport.app).denyPermissions(*denied)
        TestSupport.freshEventBus()
        controller = Robolectric.buildActivity(H5WebViewActivity::class.java,
                Intent(TestSupport.app, H5WebViewActivity::class.java).putExtra("url", url).putExtra("isFullscreen", true)).setup()
        return controller!!.get()
    }

    /** The system WebView the X5 WebView runs on here, and the page's jsInterface. */
    private val H5WebViewActivity.page get() = shadowOf(webView.view as android.webkit.WebView)
    /**
     * The object the activity registered under jsInterface, cast so tests can call it as the page
     * script would.
     */
    private val H5WebViewActivity.bridge get() = page.getJavascriptInterface("jsInterface") as H5WebViewActivity.JsBridge

    private val locations get() = TestSupport.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Test
    fun hiddenUntilThePageAtTheUrlFinishesThenBackGoesBackOrLeavesOnASecondPress() {
        val a = open()
        // The root stays hidden while the page loads.
        assertEquals(View.GONE, a.rootView.visibility)
        // Back during loading neither finishes nor toasts, as checked two lines below.
        a.onBackPressed()
        // A finished load of another url keeps loading true; only the opened url ends it.
        a.H5WebViewClient().onPageFinished(a.webView, "http://inspect.example/other.html")
        TestSupport.waitUntil { true }
        assertTrue(a.loading && !a.isFinishing && ShadowToast.shownToastCount() == 0)
        a.H5WebViewClient().onPageFinished(a.webView, cityPage)
        TestSupport.waitUntil { !a.loading }
        assertEquals(View.VISIBLE, a.rootView.visibility)

        // With history, back steps back in the WebView once; without history, back toasts the exit
        // hint.
        a.page.setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, a.page.goBackInvocations)
        a.page.setCanGoBack(false)
        a.onBackPressed()
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast())
        // 2001 ms is past the 2 s window, so the next back counts as a first press and toasts
        // again: two toasts in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
        a.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // A second press inside the window finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aNewIntentLoadsItsUrlLoadFinishShowsItAndAStuckPageClosesAfter20s() {
        val a = open()
        // loadFinish from the page ends loading just as onPageFinished does.
        a.bridge.loadFinish()
        TestSupport.waitUntil { !a.loading }
        // From here this WebView reports each load as finished by itself, so the new intent's page
        // shows without a manual call.
        a.page.performSuccessfulPageLoadClientCallbacks()   // loads now finish
        val next = "http://inspect.example/city/310000/index.html"
        // newIntent loads its url at once and hides the root until that load ends.
        controller!!.newIntent(Intent(TestSupport.app, H5WebViewActivity::class.java).putExtra("url", next))
        assertEquals(next, a.page.lastLoadedUrl)
        assertEquals(View.GONE, a.rootView.visibility)
        TestSupport.waitUntil { a.rootView.visibility == View.VISIBLE }

        // pages earlier tests left loading time out (20 s) meanwhile and post "H5_LOAD_FINISH" too: then open again
        val end = System.currentTimeMillis() + 45000
        // Each pass opens a page with an empty url, which toasts the address error and stays
        // loading. A pass that ends with the root shown is retried; one that finishes is the 20 s
        // timeout, and retrying stops after 45 s.
        var stuck: H5WebViewActivity
        do {
            stuck = open("")
            assertEquals("错误的地址", ShadowToast.getTextOfLatestToast())
            assertTrue(stuck.loading)
            // The 25000 limit leaves room for the 20 s timeout; the wait ends sooner if the page
            // closes or shows.
            TestSupport.waitUntil(25000) { stuck.isFinishing || stuck.rootView.visibility == View.VISIBLE }
        } while (!stuck.isFinishing && System.currentTimeMillis() < end)
        TestSupport.waitUntil { stuck.isFinishing }
        // A page closed by the timeout has also been made visible.
        assertEquals(View.VISIBLE, stuck.rootView.visibility)
    }

    @Test
    fun aFixGoesToThePageWithItsAddressAndLocationInfoLocatesAgain() {
        // This last known GPS location is what the activity locates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9; longitude = 116.4 })
        // The address sent to the page is the address line followed by the feature name:
        // 北京市东城区正义路2号 then 市政府.
        FixedGeocoder.answer = Address(Locale.CHINA).apply { setAddressLine(0, "北京市东城区正义路2号"); featureName = "市政府" }
        val a = open()
        // Locating reports its result by loading a javascript:callbackLocation(json) url.
        TestSupport.waitUntil { a.page.lastLoadedUrl.startsWith("javascript:callbackLocation") }
        val json = a.page.lastLoadedUrl.removePrefix("javascript:callbackLocation(").removeSuffix(")")
        // The coordinates may carry more digits; the field order and the joined address must match
        // exactly.
        assertTrue(json, json.matches(Regex("\\{\"latitude\":39\\.9\\d*,\"longitude\":116\\.4\\d*,\"address\":\"北京市东城区正义路2号市政府\"}")))

        // locationInfo returns the stored json at once and starts locating again. With this
        // answer, the new attempt ends in the error callback and replaces locationJson.
        FixedGeocoder.answer = Address(Locale.CHINA).apply { setAddressLine(0, "北京市东城区正义路2号") }
        assertEquals(json, a.bridge.locationInfo)
        TestSupport.waitUntil { a.locationJson != json }
        assertEquals("javascript:callbackLocation({\"error\":\"定位失败\"})", a.page.lastLoadedUrl)
    }

    @Test
    fun withoutTheLocationPermissionThereIsNoLocating() {
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER))
        val a = open(cityPage, android.Manifest.permission.ACCESS_FINE_LOCATION)
        // Twenty short rounds of looper and sleep pass without any callbackLocation load.
        repeat(20) { TestSupport.waitUntil { true }; Thread.sleep(25) }
        assertFalse(a.page.lastLoadedUrl.startsWith("javascript:callbackLocation"))
    }

    @Test
    fun linksToTheCitySiteOpenInThePageOthersInTheBrowser() {
        val a = open()
        val own = "http://inspect.example/city/110000/news.html"
        // A url on the city's own site loads in the WebView; the other is handed to an ACTION_VIEW
        // intent.
        a.H5WebViewClient().shouldOverrideUrlLoading(a.webView, own)
        a.H5WebViewClient().shouldOverrideUrlLoading(a.webView, "https://elsewhere.example/")
        assertEquals(own, a.page.lastLoadedUrl)
        val browser = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/", browser.action to browser.dataString)
    }

    @Test
    fun locationServicesOffToastAndOpenTheSettingsAndNoFixIsAnError() {
        // With locating off, opening toasts, starts the location settings screen and reports the
        // error object to the page.
        shadowOf(locations).setLocationEnabled(false)
        val a = open()
        assertEquals("请打开定位，便于我们更好的确定案件发生位置！", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(TestSupport.app).nextStartedActivity.action)
        TestSupport.waitUntil { a.page.lastLoadedUrl.startsWith("javascript:") }
        assertEquals("javascript:callbackLocation({\"error\":\"定位失败\"})", a.page.lastLoadedUrl)
    }

    @Test
    fun theDeviceIdIsTheChannelIdOfTheBridge() {
        val a = open()
        // getUniqueId is the app's device id; both channelId and visitorLogin return it.
        val id = TestSupport.app.getUniqueId()
        assertEquals(id, a.bridge.channelId)
        assertEquals(id, a.bridge.visitorLogin())
    }

    @Test
    fun bridgeCallsOpenDialerCityChooserPhotoPreviewAndSetTheFileChooser() {
        // A city is applied first, so chooseCity passes it to the chooser as the city extra.
        AppConfig.applyCity(CityBean(cityName = "北京", cityCode = 110000, serverUrl = "http://inspect.example/city/110000"))
        val a = open()
        val bridge = a.bridge
        assertEquals("1.0.0", bridge.versionName)
        // The number is trimmed into a tel: URI opened with ACTION_VIEW.
        bridge.dialing(" 12345 ")
        val dial = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "tel:12345", dial.action to dial.dataString)
        bridge.chooseCity()
        val choose = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals(ChooseCityActivity::class.java.name, choose.component!!.className)
        assertEquals(110000, (choose.getSerializableExtra("city") as CityBean).cityCode)
        // Each photo url gets #url_ignore appended; the start index goes in CURRENT_ITEM.
        bridge.openPhotoPreview(1, arrayOf("http://x/a.jpg", "http://x/b.jpg"))
        // Started for result, so it is read from the activity's shadow, not the application's.
        val preview = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(listOf("http://x/a.jpg#url_ignore", "http://x/b.jpg#url_ignore"), preview.getStringArrayListExtra("PHOTOS"))
        assertEquals(1, preview.getIntExtra("CURRENT_ITEM", 0))
        // After acceptType, isMultiple(true) and isUseFile(false), openFileChooser starts the
        // photo picker with MAX_COUNT 9 and the camera shown.
        bridge.acceptType("image/*"); bridge.isMultiple(true); bridge.isUseFile(false)
        a.H5WebChromeClient().openFileChooser({ }, null, null)
        val picker = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(9 to true, picker.getIntExtra("MAX_COUNT", 1) to picker.getBooleanExtra("SHOW_CAMERA", false))
    }

    @Test
    fun scanOpensTheScannerAndASuccessfulResultGoesToThePage() {
        val a = open()
        a.bridge.openScanQRCode()
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        val before = a.page.lastLoadedUrl
        // RESULT_OK with a failed scan type loads nothing new.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED))
        assertEquals(before, a.page.lastLoadedUrl)
        // On success the text reaches the page as a quoted string with inner quotes escaped: say
        // "hi" becomes "say \"hi\"".
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS).putExtra(CodeUtils.RESULT_STRING, "say \"hi\""))
        assertEquals("javascript:callbackScanQRCode(\"say \\\"hi\\\"\")", a.page.lastLoadedUrl)
    }

    @Test
    fun aDownloadAsksThenGoesToTheDownloadFolderAndItsEndOpensTheFileOrToasts() {
        val a = open()
        val dm = a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // mediaName is URL-decoded, and its last path segment, report.pdf, names the saved file.
        val url = "http://inspect.example/files/get?id=7&mediaName=upload%2F2024%2Freport.pdf"
        // Each call starts a download, which raises a dialog, and clicks the one button with the
        // given text.
        fun answer(button: String) {
            a.page.downloadListener.onDownloadStart(url, "ua", "", "application/pdf", 10)
            val buttons = ArrayList<View>()
            ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT)
            (buttons.single() as Button).performClick()
        }
        answer("取消")
        // Cancel enqueues nothing; confirming enqueues exactly one request.
        assertEquals(0, shadowOf(dm).requestCount)
        answer("确定")
        assertEquals(1, shadowOf(dm).requestCount)
        val id = dm.query(DownloadManager.Query()).run { moveToFirst(); getLong(getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(dm).getRequest(id))
        assertEquals(url, request.uri.toString())
        // The destination is report.pdf inside StorageDirs' download directory.
        assertEquals(File(StorageDirs.getDownloadDir(), "report.pdf").toURI().path, request.destination.path)

        // as Android delivers it: the registering activity is the context (Robolectric would pass its ContextImpl)
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
        // The single receiver registered for ACTION_DOWNLOAD_COMPLETE is called by hand, with the
        // activity as its context.
        val receiver = shadowOf(TestSupport.app).getReceiversForIntent(done).single()
        // The receiver reads the status stored on the request: failed toasts 下载失败, successful
        // toasts 下载完成 and opens the file.
        request.status = DownloadManager.STATUS_FAILED
        receiver.onReceive(a, done)
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        receiver.onReceive(a, done)
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
        val open = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", open.action to open.type)
        // The opened data is the download's content URI with read permission granted; its type
        // comes from TypedDownloads.
        assertEquals("content://downloads/all_downloads/$id", open.dataString)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // checkActivities(true) makes starting an intent no activity resolves throw; the receiver
        // must survive that.
        shadowOf(TestSupport.app).checkActivities(true)   // no app opens it: no crash
        receiver.onReceive(a, done)
    }
}

/** The Geocoder's answer for the location tests: one fixed address. */
@Implements(Geocoder::class)
class FixedGeocoder {
    /**
     * Returns the one answer for any coordinates, or an empty list while it is null.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = listOfNotNull(answer)

    companion object {
        // Volatile, so a value the test thread writes is seen by a lookup running on another
        // thread.
        @Volatile
        var answer: Address? = null

        // Makes Geocoder.isPresent() report true, so callers go on to getFromLocation.
        @JvmStatic
        @Implementation
        fun isPresent() = true
    }
}

/** Robolectric's download records have no media type column: the type the server gave the download. */
@Implements(DownloadManager::class)
class TypedDownloads : ShadowDownloadManager() {
    /**
     * Every download id gets application/pdf, which the opened file's intent type is checked
     * against.
     */
    @Implementation
    fun getMimeTypeForDownloadedFile(id: Long): String = "application/pdf"
}
