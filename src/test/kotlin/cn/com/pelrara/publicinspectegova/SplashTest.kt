/*
 * Checks app start, the routes SplashActivity takes from a saved city, the city-server answers
 * behind them, theming and the toolbar. A test writes the city as Gson JSON under
 * CURRENT_CITY_BEAN, builds SplashActivity from a launcher intent, then waits either for the next
 * started activity with opens or for a new dialog with pick, which matches the button labels and
 * clicks one by index. Every built activity is recorded so tearDown can destroy it. tearDown also
 * sets the "pelrara" domain back to ServerConfig's base URL, since one test points it at a server
 * of its own.
 */
package cn.com.pelrara.publicinspectegova

import android.app.Activity
import android.content.*
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Process
import android.support.v4.view.ViewPager
import android.support.v7.app.ActionBar
import android.view.*
import android.widget.*
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.*
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.config.ServerConfig
import cn.com.pelrara.publicinspectegova.mvp.model.config.service.ApiService
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.*
import cn.com.pelrara.stub.server.CityServer
import com.bilibili.magicasakura.utils.ThemeUtils
import com.google.gson.Gson
import com.jess.arms.utils.ArmsUtils
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import org.simple.eventbus.EventBus
import java.io.File
import java.util.zip.*

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app get() = TestSupport.app
    // Every controller build makes, destroyed in tearDown.
    private val built = ArrayList<ActivityController<*>>()
    // The dialog pick last handled, so the next pick waits for a newer one rather than clicking
    // the same dialog again.
    private var seen: android.app.Dialog? = null

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.grantAll()
        TestSupport.freshEventBus()
    }

    @After
    fun tearDown() {
        built.forEach { it.pause().stop().destroy() }
        // Restores the domain cityAppAndUpdateOfferedFirst changes, even when that test fails.
        RetrofitUrlManager.getInstance().putDomain("pelrara", ServerConfig.getBaseUrl())
    }

    // setup takes the activity through create, start and resume before it is returned.
    private fun <T : Activity> build(type: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(type, intent).setup().also { built += it }.get()

    private val key = "CURRENT_CITY_BEAN"

    // No city is stored as an empty string, and saved reads that back as null, because Gson's
    // fromJson gives null for empty input.
    private fun save(city: CityBean?) = PrefsHolder.putString(app, key, if (city == null) "" else Gson().toJson(city))

    private fun saved(): CityBean? = Gson().fromJson(PrefsHolder.getString(app, key, ""), CityBean::class.java)

    private fun splash(city: CityBean?): SplashActivity {
        save(city)
        // The launcher intent, as the home screen would send it.
        return build(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
    }

    /** The next activity started (of [type] if given). */
    private fun opens(type: Class<*>? = null): Intent {
        // Consumes the started activity, so consecutive calls see consecutive starts.
        var next: Intent? = null
        TestSupport.waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        if (type != null) assertEquals(type.name, next!!.component?.className)
        return next!!
    }

    /** Waits for a new dialog with actions [labels] and clicks action [index]. */
    private fun pick(index: Int, vararg labels: Int) {
        // Waits until the latest dialog is new, showing and has buttons, because dialogs can
        // appear only after server replies arrive on the main looper.
        var found = emptyList<Button>()
        TestSupport.waitUntil {
            val dialog = ShadowDialog.getLatestDialog()
            dialog != null && dialog !== seen && dialog.isShowing && buttons(dialog.window!!.decorView).also { found = it }.isNotEmpty()
        }
        seen = ShadowDialog.getLatestDialog()
        // Button texts are compared in view order, so index refers to that order.
        assertEquals(labels.map { app.getString(it) }, found.map { it.text.toString() })
        found[index].performClick()
    }

    // Collects buttons depth-first in child order.
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun appStartReadsMetaDataAndBuildsTheConfiguredComponent() {
        // The three values must equal what the application read from the manifest's meta-data at
        // start.
        assertEquals(listOf("wx0000000000000000", "00000000000000000000000000000000", "1000000000"),
                listOf(AppConfig.wxAppId, AppConfig.wxSecret, AppConfig.qqAppId))
        assertNotNull(PublicApp.WXapi)
        val component = ArmsUtils.obtainAppComponentFromContext(app)
        // The OkHttp client in the app component has a 10,000 ms write timeout.
        assertEquals(10_000, component.okHttpClient().writeTimeoutMillis())
        // base URL, "pelrara" domain, OkHttp, Gson and Retrofit reach the city server
        assertEquals(0, component.repositoryManager().obtainRetrofitService(ApiService::class.java).processRequest("getCityInfo", "{\"city\":110000}").blockingFirst().errorCode)
    }

    @Test
    fun firstLaunchGuidePagesLeadToTheChooser() {
        // Removing the flag makes the splash show the guide pages.
        PrefsHolder.remove(app, "IS_FIRST_ENTER_APP")
        val splash = splash(null)
        val pager = splash.findViewById<ViewPager>(R.id.viewPager)
        val next = splash.findViewById<View>(R.id.btn_next)
        // Four pages, four indicator children, the pager shown and the next button hidden at
        // first.
        assertEquals(listOf(4, 4, View.VISIBLE, View.GONE), listOf(pager.adapter!!.count,
                splash.findViewById<ViewGroup>(R.id.in_ll).childCount, pager.visibility, next.visibility))
        // The next button shows only on the last page (index 3) and hides again when the user
        // moves back.
        pager.setCurrentItem(3, false)
        assertEquals(View.VISIBLE, next.visibility)
        pager.setCurrentItem(1, false)
        assertEquals(View.GONE, next.visibility)
        pager.setCurrentItem(3, false)
        next.performClick()
        assertFalse(PrefsHolder.getBoolean(app, "IS_FIRST_ENTER_APP", true))
        // The chooser opened from a first launch has no back button.
        assertFalse(opens(ChooseCityActivity::class.java).getBooleanExtra("isShowBack", true))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedCityOpensWithTheServersValuesUntilLoadFinish() {
        // The guide image is copied into staticDir, where the server serves it as the city's
        // loading picture.
        File("src/main/res/drawable-nodpi/guide_1.png").copyTo(File(TestSupport.staticDir, "pic/splash.png"), true)
        // The saved serverUrl is stale and enterTimes is 1; both should be replaced from the
        // server's answer.
        val splash = splash(CityBean("北京", 110000, isVue = false, serverUrl = "http://stale.example", loadingPic = "pic/splash.png", enterTimes = 1))
        val welcome = splash.findViewById<ImageView>(R.id.welcome)
        TestSupport.waitUntil { welcome.drawable is BitmapDrawable && welcome.drawable.intrinsicWidth > 100 }
        val page = opens(H5WebViewActivity::class.java)
        // The page URL is built from the server's serverUrl, not the saved one, with cityCode and
        // cityName appended.
        assertEquals("http://127.0.0.1/city/110000/view/mobileapp/publicinspect/index.html?cityCode=110000&cityName=北京", page.getStringExtra("url"))
        assertEquals(listOf(false, true), listOf(page.getBooleanExtra("isShowToolbar", true), page.getBooleanExtra("isFullscreen", false)))
        // Each entry increments enterTimes: 1 becomes 2.
        assertEquals(2, saved()!!.enterTimes)
        assertEquals("http://127.0.0.1/city/110000", AppConfig.serverUrl)
        // The splash stays open until the page reports H5_LOAD_FINISH true.
        assertFalse(splash.isFinishing)
        EventBus.getDefault().post(true, "H5_LOAD_FINISH")
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failuresNoServiceAndBadNetwork() {
        // unknown to the server (errorCode 1): the saved city is shown as it is
        var splash = splash(CityBean("旧城", 999, isVue = true, serverUrl = "http://127.0.0.1/city/110000"))
        // When the server does not know the city, the saved serverUrl is used as it is.
        assertTrue(opens(H5WebViewActivity::class.java).getStringExtra("url")!!.startsWith("http://127.0.0.1/city/110000/view/"))
        assertEquals("获取城市信息失败，将自动加载缓存信息", ShadowToast.getTextOfLatestToast())
        // A failed load shows a dialog: OK clears the city and opens the chooser, exit kills the
        // process.
        EventBus.getDefault().post(false, "H5_LOAD_FINISH")
        pick(0, R.string.btn_ok, R.string.btn_exit_app)
        assertNull(saved())
        assertFalse(opens(ChooseCityActivity::class.java).getBooleanExtra("isShowBack", true))
        EventBus.getDefault().post(false, "H5_LOAD_FINISH")
        pick(1, R.string.btn_ok, R.string.btn_exit_app)
        TestSupport.waitUntil { ShadowProcess.wasKilled(Process.myPid()) }
        // the server says the city has no service: choose another
        splash = splash(CityBean("苏州", 320500, isVue = true))
        pick(0, R.string.btn_ok, R.string.btn_exit_app)
        assertNull(saved())
        opens(ChooseCityActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cityAppAndUpdateOfferedFirst() {
        val data = File("target/splash-cities.json")
        // 901 names an app package, 903 sets isf, and 902's archive path uses a backslash, yet its
        // download below still fetches the zip stored at apk/city.zip.
        data.writeText("""[{"cn":"甲","cc":901,"iv":true,"cs":"${'$'}{server}/city/901","pn":"com.other.city"},
            {"cn":"乙","cc":902,"iv":true,"cs":"${'$'}{server}/city/902","av":"2.0.0","ap":"apk\\city.zip"},
            {"cn":"丙","cc":903,"iv":true,"cs":"${'$'}{server}/city/903","av":"2.0.0","ap":"apk/city.zip","isf":true}]""")
        // Port 0 lets the server pick a free port, read back through baseUrl.
        val server = CityServer(0, data).start()
        try {
            RetrofitUrlManager.getInstance().putDomain("pelrara", server.baseUrl)
            // A package with a launcher activity, so the splash can open the city's own app.
            val pm = shadowOf(app.packageManager)
            pm.installPackage(PackageInfo().apply { packageName = "com.other.city" })
            val main = ComponentName("com.other.city", "com.other.city.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            // (a) the city's own app: open it, or choose another city
            var splash = splash(CityBean("甲", 901))
            // OK launches that app's launcher activity.
            pick(0, R.string.btn_ok, R.string.btn_choose_city)
            assertEquals(main, opens().component)
            assertTrue(splash.isFinishing)
            splash(CityBean("甲", 901))
            pick(1, R.string.btn_ok, R.string.btn_choose_city)
            // Choosing another city clears the saved city.
            assertNull(saved())
            opens(ChooseCityActivity::class.java)
            // (b) a forced update offers only exit; else "next time" goes on to the city
            splash = splash(CityBean("丙", 903, enterTimes = 5))
            // With isf set, the second button exits and the splash finishes.
            pick(1, R.string.btn_download, R.string.btn_exit_app)
            assertTrue(splash.isFinishing)
            splash(CityBean("乙", 902, enterTimes = 5))
            // Without isf, "next time" continues to the city page.
            pick(1, R.string.btn_download, R.string.btn_update_next_time)
            opens(H5WebViewActivity::class.java)
            // download: the zip from the base URL is unpacked and its apk installed
            File(TestSupport.staticDir, "apk").mkdirs()
            ZipOutputStream(File(TestSupport.staticDir, "apk/city.zip").outputStream()).use {
                it.putNextEntry(ZipEntry("city.apk"))
                it.write("apk".toByteArray())
            }
            val apk = File(StorageDirs.getBaseDir(), "apk/city.apk")
            // Deleted so the dialog offers a download, not an install.
            apk.delete()
            splash = splash(CityBean("乙", 902, enterTimes = 5))
            pick(0, R.string.btn_download, R.string.btn_update_next_time)
            val install = opens()
            // The install intent views the unpacked apk, and its content shows it came from the
            // served zip.
            assertEquals(listOf(Intent.ACTION_VIEW, apk.absolutePath, "apk"), listOf(install.action, install.data?.path, apk.readText()))
            assertTrue(splash.isFinishing)
            // an apk of that version already downloaded (over 1,000,000 bytes): install it
            apk.writeBytes(ByteArray(1_000_001))
            pm.setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply { versionName = "2.0.0" })
            splash(CityBean("乙", 902, enterTimes = 5))
            pick(0, R.string.btn_install, R.string.btn_install_next_time)
            assertEquals(apk.absolutePath, opens().data?.path)
        } finally {
            server.stop()
        }
    }

    @Test
    fun city210GivesBrownThemeNoCityBlue() {
        // City code 210 selects the brown theme, and no saved city selects blue.
        for ((city, theme) in listOf(CityBean("辽宁", 210) to "brown", null to "blue")) {
            save(city)
            val activity = build(ChooseCityActivity::class.java)
            val color = app.getColor(if (city == null) R.color.app_color_blue else R.color.app_color_brown)
            assertEquals(theme, ThemeManager.getCurrentThemeName(app))
            assertEquals(color, activity.window.statusBarColor)
            assertEquals(color, ThemeUtils.getColorById(activity, R.color.app_color_blue))
            // Under the brown theme, replaceColor maps the blue colour id to the brown one.
            assertEquals(if (city == null) R.color.app_color_blue else R.color.app_color_brown, (app as PublicApp).replaceColor(activity, R.color.app_color_blue))
        }
    }

    @Test
    fun toolbarTitleBackAndHiding() {
        // No city, so the blue theme is used.
        save(null)
        val shown = build(ChooseCityActivity::class.java)
        // the theme has no action bar: the toolbar is the one set, without the bar's own title
        assertEquals(0, shown.supportActionBar!!.displayOptions and ActionBar.DISPLAY_SHOW_TITLE)
        // The toolbar's own title view shows the activity title.
        assertEquals(shown.title, shown.findViewById<TextView>(R.id.toolbar_title).text)
        shown.findViewById<View>(R.id.toolbar_back).performClick()
        assertTrue(shown.isFinishing)
        // These extras hide both the toolbar and its back button.
        val hidden = build(ChooseCityActivity::class.java, Intent().putExtra("isShowToolbar", false).putExtra("isShowBack", false))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.toolbar, R.id.toolbar_back).map { hidden.findViewById<View>(it).visibility })
    }
}
