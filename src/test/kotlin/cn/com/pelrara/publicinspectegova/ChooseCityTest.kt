/*
 * Exercises ChooseCityActivity against the local city server. The tests cover the sorted list with
 * its location entry, load failure and retry, locating through the CityGeocoder shadow, the letter
 * bar, search, and choosing a city, which starts H5WebViewActivity. open records every controller
 * for tearDown, and rows reads the list by binding each adapter position. failing swaps the
 * pelrara domain for the span of a block. tap, dialogTexts and startedH5 act on the screen and
 * read back what it did.
 */
package cn.com.pelrara.publicinspectegova

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.config.ServerConfig
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.ChooseCityActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.widget.SideLetterBar
import com.google.gson.Gson
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The device's address for any location (the Baidu stand-in asks android.location.Geocoder). */
@Implements(Geocoder::class)
class CityGeocoder {
    /**
     * Returns the one set address, or an empty list while address is null, for any coordinates and
     * max.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = listOfNotNull(address)

    companion object {
        // Static, so the shadow Robolectric creates and the test share one value; tests set it
        // before locating and may change it between attempts.
        var address: Address? = null
        // Makes Geocoder.isPresent() report true, so callers that check it go on to
        // getFromLocation.
        @JvmStatic @Implementation fun isPresent() = true
    }
}

@RunWith(RobolectricTestRunner::class)
class ChooseCityTest {
    /**
     * Every chooser built in the test, in order. chooser and list are read again on each access,
     * so after a second open they refer to the newer one.
     */
    private val opened = ArrayList<ActivityController<ChooseCityActivity>>()
    private val chooser get() = opened.last().get()
    private val list get() = chooser.findViewById<RecyclerView>(R.id.cityRecyclerView)

    /**
     * Each test starts with the server running, all permissions granted and a fresh EventBus from
     * TestSupport.
     */
    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.grantAll()
        TestSupport.freshEventBus()
    }

    /**
     * Takes every chooser opened in the test down through pause, stop and destroy.
     */
    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Shadow of the system LocationManager, for switching providers and setting last known
     * locations.
     */
    private val locationManager get() = shadowOf(TestSupport.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    /**
     * Moves the main looper clock one second ahead and runs the delayed tasks that fall due.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    /**
     * Builds a chooser for the intent and, by default, waits until the list holds more than the
     * location entry. waitForList=false is for opens where the list is not expected to load.
     */
    private fun open(intent: Intent = Intent(TestSupport.app, ChooseCityActivity::class.java), waitForList: Boolean = true) {
        opened.add(Robolectric.buildActivity(ChooseCityActivity::class.java, intent).setup())
        if (waitForList) TestSupport.waitUntil { list.adapter.itemCount > 1 }
    }

    /**
     * Gives each position as "letter name" when the letter header is visible, else just the name.
     * Position 1 gives "B 北京", while 苏州, in the same S group as 上海, gives "苏州". Holders are always
     * made with view type 0.
     */
    private fun rows(view: RecyclerView = list) = (0 until view.adapter.itemCount).map { position ->
        val holder = view.adapter.createViewHolder(view, 0)
        view.adapter.bindViewHolder(holder, position)
        // A visible view's text gets a trailing space as separator; a hidden one adds nothing. The
        // trim strips that space after the name.
        fun text(id: Int) = holder.itemView.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() + " " else "" }
        text(R.id.tv_letter) + text(R.id.tv_city_name).trim()
    }

    /**
     * Scrolls so the position is laid out, waits for its holder, clicks the row, then calls
     * waitUntil with an always-true condition and a limit of 1000 before returning.
     */
    private fun tap(position: Int, view: RecyclerView = list) {
        view.scrollToPosition(position)
        TestSupport.waitUntil { view.findViewHolderForAdapterPosition(position) != null }
        view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestSupport.waitUntil(1000) { true }
    }

    /**
     * Points the pelrara domain at port 1 on the local host so requests fail, runs the block, then
     * restores ServerConfig's base URL even if the block throws.
     */
    private fun failing(block: () -> Unit) {
        RetrofitUrlManager.getInstance().putDomain("pelrara", "http://127.0.0.1:1/MobileInspectServer/")
        try { block() } finally { RetrofitUrlManager.getInstance().putDomain("pelrara", ServerConfig.getBaseUrl()) }
    }

    /**
     * Lists a view tree in pre-order: the view, then each child's subtree.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Texts of every TextView in the latest dialog while it shows, Buttons included since they
     * extend TextView; otherwise an empty list.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
        views(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() } } ?: emptyList()

    /**
     * peekNextStartedActivity waits without removing; nextStartedActivity then takes the intent,
     * so later checks see the start after it.
     */
    private fun startedH5(): Intent {
        TestSupport.waitUntil { shadowOf(TestSupport.app).peekNextStartedActivity() != null }
        return shadowOf(TestSupport.app).nextStartedActivity.also { assertEquals(H5WebViewActivity::class.java.name, it.component!!.className) }
    }

    /**
     * The first row is the location entry under 当前. Cities follow, grouped by the pinyin initial
     * of their names, with the letter shown only on each group's first row.
     */
    @Test
    fun listFromServerSortedByPinyinLetterUnderLocationEntryReloadsOnPull() {
        open()
        val expected = listOf("当前 定位失败，点击重试", "B 北京", "J 江宁", "L 辽宁", "N 南京", "P 浦口", "S 上海", "苏州")
        // The first row reads 正在定位… while locating runs, so the expected list holds only once
        // locating has failed.
        TestSupport.waitUntil { rows()[0].endsWith("重试") }
        assertEquals(expected, rows())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val refresh = chooser.findViewById<SwipeRefreshLayout>(R.id.contentView)
        // Sets the spinner as a pull would before calling onRefresh directly, so the wait below
        // sees it go off when reloading ends.
        refresh.isRefreshing = true
        chooser.onRefresh()
        // onRefresh restarts locating at once, before the new list arrives.
        assertEquals("当前 正在定位…", rows()[0])
        TestSupport.waitUntil { !refresh.isRefreshing }
        // The location row is left out because locating restarted by onRefresh may still be
        // running.
        assertEquals(expected.drop(1), rows().drop(1))
    }

    @Test
    fun failedListShowsErrorViewTapRetriesAndFailedCityInfoToasts() {
        // The chooser opens while the domain fails, so its first list request fails and the error
        // view appears.
        failing { open(waitForList = false); TestSupport.waitUntil { chooser.findViewById<View>(R.id.errorView).visibility == View.VISIBLE } }
        val error = chooser.findViewById<TextView>(R.id.errorView)
        val content = chooser.findViewById<View>(R.id.contentView)
        assertEquals(chooser.getString(R.string.load_cityList_failed) to View.GONE, error.text.toString() to content.visibility)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // failing has restored the domain by now, so the retry started by this click loads the
        // list.
        error.performClick()
        TestSupport.waitUntil { list.adapter.itemCount > 1 && content.visibility == View.VISIBLE }
        assertEquals(View.GONE, error.visibility)
        // Position 1 is 北京; with the domain failing again, the city-info request fails and a toast
        // reports it.
        failing { tap(1); TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "获取城市信息失败" } }
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun locationEntryRetriesIgnoresTapsWhileLocatingAndChoosesLocatedCity() {
        // 常州 is not among the server's cities, so the located entry has no service.
        CityGeocoder.address = Address(Locale.CHINA).apply { locality = "常州"; postalCode = "213000" }
        open()
        TestSupport.waitUntil { rows()[0].endsWith("定位失败，点击重试") }
        // The last known GPS location is set only after the first attempt failed, so the retry tap
        // has one to find.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.06; longitude = 118.79 })
        // Tapping the failed entry starts locating again.
        tap(0)
        assertEquals("当前 正在定位…", rows()[0])
        // A second tap while locating is ignored: no toast follows.
        tap(0)
        assertEquals(0, ShadowToast.shownToastCount())
        // later runs on each check so delayed location work can finish.
        TestSupport.waitUntil { later(); rows()[0] == "当前 常州" }
        tap(0)   // a located city without service
        assertEquals("您所在的城市暂未开放相关服务！", ShadowToast.getTextOfLatestToast())
        // The next lookup answers 南京, and onRefresh locates again.
        CityGeocoder.address = Address(Locale.CHINA).apply { locality = "南京"; postalCode = "320100" }
        chooser.onRefresh()   // pulling locates again
        TestSupport.waitUntil { later(); rows()[0] == "当前 南京" }
        tap(0)
        // For 南京 the chooser shows a dialog of 南京 and the two entries 浦口 and 江宁.
        assertEquals(listOf("南京", "浦口", "江宁"), dialogTexts())
        // Clicking 浦口 starts the page with 浦口's code 320111 and its name in the url.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "浦口" }.performClick()
        assertTrue(startedH5().getStringExtra("url")!!.endsWith("cityCode=320111&cityName=浦口"))
    }

    @Test
    fun locationServicesOffToastsAndOpensLocationSettings() {
        // With both GPS and network providers off, opening the chooser toasts a request to turn
        // locating on and starts the location settings screen.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        open(waitForList = false)
        assertEquals("请打开定位，便于我们更好的确定所在城市！", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(TestSupport.app).nextStartedActivity.action)
    }

    @Test
    fun letterBarShowsLetterAndScrollsToFirstCityAtOrAfterIt() {
        open()
        val bar = chooser.findViewById<SideLetterBar>(R.id.sideLetterBar)
        val overlay = chooser.findViewById<TextView>(R.id.tvLetterOverlay)
        val manager = list.layoutManager as LinearLayoutManager
        fun touch(action: Int, index: Int) {
            // The bar is treated as 27 equal rows; y is the middle of row index, x is 5 px from
            // the left. Rows 0 and 3 stand for 当前 and C in the calls below.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, bar.height * (index + 0.5f) / 27, 0))
            TestSupport.waitUntil(300) { true }
        }
        // No city begins with C, so the list scrolls to the next city at or after it: 江宁 at
        // position 2, after the location row and 北京.
        touch(MotionEvent.ACTION_DOWN, 3)   // "C": no C city, so 江宁 (J)
        assertEquals("C" to View.VISIBLE, overlay.text.toString() to overlay.visibility)
        assertEquals(2, manager.findFirstVisibleItemPosition())
        // Moving onto row 0 scrolls back to the location entry at position 0.
        touch(MotionEvent.ACTION_MOVE, 0)   // "当前"
        assertEquals(0, manager.findFirstVisibleItemPosition())
        // Lifting the finger hides the overlay letter.
        touch(MotionEvent.ACTION_UP, 0)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun searchByChineseOrTonelessPinyinCancelHides() {
        open()
        val search = chooser.findViewById<EditText>(R.id.et_search)
        val results = chooser.findViewById<RecyclerView>(R.id.searchResultRecyclerView)
        // Toneless pinyin "jing" matches both 北京 and 南京.
        search.setText("jing")
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals(listOf("北京", "南京"), rows(results))
        // A character matches names that contain it; only 苏州 has 州.
        search.setText("州")
        assertEquals(listOf("苏州"), rows(results))
        // Empty text hides the results list.
        search.setText("")
        assertEquals(View.GONE, results.visibility)
        search.setText("上")
        // Cancel clears the field and hides the results in one click.
        chooser.findViewById<View>(R.id.tv_search_cancel).performClick()
        assertEquals("" to View.GONE, search.text.toString() to results.visibility)
    }

    @Test
    fun choosingACityOpensItsPageAndLoadResultAppliesItOrShowsNetworkDialog() {
        open()
        // Position 7 is 苏州; choosing a city that is not vue gives only a toast and starts nothing.
        tap(7)   // 苏州: not vue
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "您所选择的城市暂未开放服务！" }
        tap(1)   // 北京
        val page = startedH5()
        assertEquals("http://127.0.0.1/city/110000/view/mobileapp/publicinspect/index.html?cityCode=110000&cityName=北京", page.getStringExtra("url"))
        assertFalse(page.getBooleanExtra("isShowToolbar", true))
        // REORDER_TO_FRONT brings an existing page activity forward instead of stacking another.
        assertTrue(page.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        val saved = Gson().fromJson(PrefsHolder.getString(chooser, "CURRENT_CITY_BEAN", ""), CityBean::class.java)
        // Choosing saves the city with its enterTimes counted up to 1.
        assertEquals(110000 to 1, saved.cityCode to saved.enterTimes)
        // A failed page load (false) makes the chooser show a dialog naming the city's unreachable
        // service.
        EventBus.getDefault().post(false, "H5_LOAD_FINISH")
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.contains("无法连接到北京所在服务") })
        // A successful load applies the city to AppConfig and finishes the chooser.
        EventBus.getDefault().post(true, "H5_LOAD_FINISH")
        assertEquals("北京" to true, AppConfig.cityName to chooser.isFinishing)
        RetrofitUrlManager.getInstance().setGlobalDomain(null)
        // 北京 is saved and another activity is open: choosing it again just closes the chooser
        open()
        tap(1)
        // The earlier page start was taken by startedH5, so null here means the second choice
        // started nothing.
        TestSupport.waitUntil { chooser.isFinishing }
        assertEquals(null, shadowOf(TestSupport.app).nextStartedActivity)
    }

    @Test
    fun backWithACityExtraShowsThatCityAgain() {
        // isVue and serverUrl are given so the chooser can build this city's page url.
        val city = CityBean("北京", 110000, isVue = true, serverUrl = "http://127.0.0.1/city/110000")
        open(Intent(TestSupport.app, ChooseCityActivity::class.java).putExtra("city", city))
        chooser.onBackPressed()
        assertTrue(startedH5().getStringExtra("url")!!.endsWith("cityCode=110000&cityName=北京"))
        assertFalse(chooser.isFinishing)
    }
}
