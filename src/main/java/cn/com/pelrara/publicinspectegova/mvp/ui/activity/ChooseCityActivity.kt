/*
 * Shows a searchable, letter-indexed city list whose first row is the device's located city, and
 * passes the picked city to the presenter so that city's web page can be opened. The presenter
 * drives the screen through the view callbacks. showCityList fills cityList behind the fixed
 * location row, while showLocating, showLocation and refresh move the shared currentState between
 * locating, success and failed. That state decides what tapping the first row does. A tap goes
 * through showCityChooser, which then calls the presenter's showCity. showCity saves the choice to
 * preferences and starts the web activity. The "H5_LOAD_FINISH" event then either applies the city
 * and closes this screen or shows a tip dialog.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView

import cn.com.pelrara.publicinspectegova.BaseActivity
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.di.component.DaggerChooseCityComponent
import cn.com.pelrara.publicinspectegova.di.module.ChooseCityModule
import cn.com.pelrara.publicinspectegova.mvp.contract.ChooseCityContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.presenter.ChooseCityPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.CityAdapter
import cn.com.pelrara.publicinspectegova.mvp.ui.widget.SideLetterBar

import com.baidu.location.BDLocation
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.ArmsUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import timber.log.Timber

/**
 * 选择城市
 */
class ChooseCityActivity : BaseActivity<ChooseCityPresenter>(), SwipeRefreshLayout.OnRefreshListener
    , ChooseCityContract.ChooseCityView {

    @BindView(R.id.contentView)
    lateinit var contentView: SwipeRefreshLayout
    @BindView(R.id.errorView)
    lateinit var errorView: TextView

    @BindView(R.id.sideLetterBar)
    lateinit var sideLetterBar: SideLetterBar
    @BindView(R.id.cityRecyclerView)
    lateinit var cityRecyclerView: RecyclerView
    @BindView(R.id.tvLetterOverlay)
    lateinit var tvLetterOverlay: TextView
    @BindView(R.id.et_search)
    lateinit var etSearch: EditText
    @BindView(R.id.tv_search_cancel)
    lateinit var tvSearchCancel: TextView
    @BindView(R.id.searchResultRecyclerView)
    lateinit var searchResultRecyclerView: RecyclerView

    // Never assigned in this class, so it must be set before initData calls initRecyclerViews, or
    // the lateinit access throws.
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    // Placeholder row for the located city. The same object is kept at index 0 of cityList and is
    // changed in place by the location callbacks, so a plain notifyDataSetChanged redraws it.
    private val locationCity = CityBean()

    // Index 0 is always locationCity. Search, the letter jump and showCityChooser skip it through
    // subList(1, size) or index > 0.
    private val cityList = arrayListOf(locationCity)
    // Backing list of the search adapter; it is cleared and refilled on every text change.
    private val searchResults = arrayListOf<CityBean>()
    // These live in the companion object, so currentState is shared by every instance of this
    // activity and keeps its value after the activity is destroyed.
    companion object {
        var locatingState: String = "STATE_LOCATING"
        var locateFailedState: String = "STATE_LOCATE_FAILED"
        var locationSuccessState: String = "STATE_LOCATION_SUCCESS"

        var currentState = locatingState
    }
    override var rxPermissions: RxPermissions? = null

    private var tipDialog: QMUIDialog? = null
    private var loadingDialog: QMUITipDialog? = null

    // Set only in showCity and read with !! in h5LoadFinish, so the load-finish event must come
    // after showCity has run.
    private var currentCity: CityBean? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        DaggerChooseCityComponent.builder().appComponent(appComponent)
            .chooseCityModule(ChooseCityModule(this))
            .build()
            .inject(this)
    }

    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_choose_city
    }

    /**
     * 打开定位设置
     */
    fun openLocationSettings(context: Context) {
        // Tries the location settings screen first. On ActivityNotFoundException it reuses the
        // same intent with the general settings action, and if that also throws it gives up
        // silently.
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Open Location Settings Failed
            intent.action = Settings.ACTION_SETTINGS
            try {
                startActivity(intent)
            } catch (e1: Exception) {
                return
            }
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // This only prompts. Setup below still runs even while the user is away in settings.
        if (!presenter!!.isLocationEnabled(this)) {
            val text = "请打开定位，便于我们更好的确定所在城市！"
            val duration = Toast.LENGTH_LONG
            val toast = Toast.makeText(this, text, duration)
            toast.show()
            openLocationSettings(this)
        }
        initRecyclerViews()
        initSideLetterBar()
        initSearchBar()

        contentView.setOnRefreshListener(this)
        presenter!!.refresh()
        // The list stays hidden until showCityList makes it visible, or showMessage replaces it
        // with the error view.
        contentView.visibility = View.GONE
        presenter!!.loadCityList(false)

        // Tapping the error text resets the location state and retries loading the list.
        errorView.onClick {
            errorView.visibility = View.GONE
            currentState = locatingState
            presenter!!.loadCityList(false)
        }
    }

    private fun initSearchBar() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty query only hides the result list. searchResults keeps its old contents
                // until the next non-empty query.
                if (s.isNullOrEmpty()) {
                    searchResultRecyclerView.visibility = View.GONE
                } else {
                    searchResultRecyclerView.visibility = View.VISIBLE
                    searchResults.clear()
                    // A city matches when its name contains the query, or else when its toneless
                    // pinyin, joined with no separator, contains it. For example, the query "bei"
                    // matches a city whose joined pinyin is "beijing". Both checks are
                    // case-sensitive.
                    searchResults.addAll(cityList.subList(1, cityList.size).filter { city: CityBean ->
                        val cityName = city.cityName
                        var result = cityName?.contains(s.toString())!!
                        if (!result) {
                            var pinyin = PinyinHelper.convertToPinyinString(city.cityName, "", PinyinFormat.WITHOUT_TONE)
                            result = pinyin.contains(s.toString())
                        }
                        result
                    })
                    searchResultRecyclerView.adapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Clearing the text already fires afterTextChanged with an empty value, which hides the
        // results. Focus is cleared as well.
        tvSearchCancel.onClick {
            etSearch.setText(null)
            etSearch.clearFocus()
            searchResultRecyclerView.visibility = View.GONE
        }
    }

    private fun initSideLetterBar() {
        sideLetterBar.setOverlay(tvLetterOverlay)
        sideLetterBar.setOnLetterChangedListener(object : SideLetterBar.OnLetterChangedListener {
            override fun onLetterChanged(letter: String) {
                // Falls back to the top when no city starts at or after the letter
                var position = 0
                // The first index > 0 whose firstLetter is greater than or equal to the letter
                // wins, which relies on cityList being sorted by firstLetter. For example,
                // pressing "C" with no C cities jumps to the first D city. The "当前" letter always
                // maps to the location row.
                for ((index, city) in cityList.withIndex()) {
                    if (letter == "当前") {
                        position = 0
                        break
                    }
                    if (index > 0) {
                        if (city.firstLetter!! >= letter) {
                            position = index
                            break
                        }
                    }
                }
                val layoutManager = cityRecyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
                layoutManager.stackFromEnd = true
            }
        })
    }


    private fun initRecyclerViews() {
        // The location row starts in the locating text. Its firstLetter is set to the current-city
        // label so it sorts and labels apart from the real cities.
        locationCity.cityName = getString(R.string.locating)
        locationCity.firstLetter = getString(R.string.current_city)

        ArmsUtils.configureRecyclerView(cityRecyclerView, mLayoutManager)
        cityRecyclerView.layoutManager = mLayoutManager
        cityRecyclerView.adapter = CityAdapter(cityList, object : CityAdapter.OnCityClickListener {
            override fun onItemClick(city: CityBean, position: Int) {
                // Row 0 depends on currentState. While locating, taps are ignored. After a
                // failure, a tap switches the row back to locating, redraws it and restarts
                // location. After success, a tap offers the located city like any other row.
                if (position == 0) {
                    when (currentState) {
                        locatingState -> return
                        locateFailedState -> {
                            currentState = locatingState
                            cityRecyclerView.adapter.notifyDataSetChanged()
                            presenter!!.startLocation()
                        }
                        locationSuccessState -> {
                            showCityChooser(city)
                        }
                    }
                } else {
                    showCityChooser(city)
                }
            }
        })
        cityRecyclerView.itemAnimator = DefaultItemAnimator()
        cityRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        ArmsUtils.configureRecyclerView(searchResultRecyclerView, LinearLayoutManager(this))
        // Taps on search results skip the row-0 state check, because locationCity is never in
        // searchResults.
        searchResultRecyclerView.adapter = CityAdapter(searchResults, true, object : CityAdapter.OnCityClickListener {
            override fun onItemClick(city: CityBean, position: Int) {
                showCityChooser(city)
            }
        })
        searchResultRecyclerView.itemAnimator = DefaultItemAnimator()
        searchResultRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

    }

    private fun showCityChooser(city: CityBean) {
        // Collects the cities whose cityCode equals the tapped code or whose seniorCode equals it,
        // sorted by ascending cityCode. For example, tapping code 100 when the list holds one city
        // with code 100 and two with seniorCode 100 gives a menu of three. None gives a toast, and
        // exactly one is passed on directly.
        val cities = cityList.subList(1, cityList.size).filter {
            it.cityCode == city.cityCode || it.seniorCode == city.cityCode
        }.sortedWith(kotlin.Comparator { t, t2 ->
            t.cityCode.compareTo(t2.cityCode)
        })
        if (cities.isEmpty()) {
            val text = "您所在的城市暂未开放相关服务！"
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, text, duration)
            toast.show()
        } else if (cities.size == 1) {
            presenter!!.showCity(cities[0])
        } else {
            val cityNames = cities.map(CityBean::cityName).toTypedArray()
            QMUIDialog.MenuDialogBuilder(this)
                    .addItems(cityNames,
                            { dialog, which ->
                                presenter!!.showCity(cities[which])
                                // The dialog is dismissed after the presenter has been handed the
                                // city.
                                dialog!!.dismiss()
                            }).show()
        }
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun finishPage() {
        finish()
    }

    override fun onBackPressed() {
        // When this screen was opened with a "city" extra, back goes to that city through showCity
        // instead of simply closing.
        val city = intent.getSerializableExtra("city")
        if (city != null) {
            showCity(city as CityBean)
        } else {
            super.onBackPressed()
        }
    }

    override fun showCity(city: CityBean) {
        currentCity = city
        // The last entered city is kept as JSON under "CURRENT_CITY_BEAN" and compared by
        // cityCode.
        val json = PrefsHolder.getString(this, "CURRENT_CITY_BEAN", "")
        val curCity = ArmsUtils.obtainAppComponentFromContext(this).gson().fromJson(json, CityBean::class.java)
        Timber.i(ArmsUtils.obtainAppComponentFromContext(this).appManager().activityList.size.toString())
        // The page opens when no saved city is parsed, when the code differs, or when at most one
        // activity is tracked. Otherwise the chosen city is already open behind this screen, so
        // the activity just finishes.
        if (curCity == null || city.cityCode != curCity.cityCode || ArmsUtils.obtainAppComponentFromContext(this).appManager().activityList.size <= 1) {
            // Only cities with isVue set get a page. The loading dialog shown here stays up until
            // h5LoadFinish calls hideLoading.
            if (city.isVue) {
                var loadingCity = getString(R.string.loading_city_config)
                showStatus(false, loadingCity)
                var url = city.serverUrl + AppConfig.indexPagePath
                // The query values are appended without encoding. For example, cityCode 12 and
                // cityName X give the index path followed by "?cityCode=12&cityName=X".
                val url2 = url + "?cityCode=" + city.cityCode + "&cityName=" + city.cityName
                Timber.i("城市页面地址:" + url2)
                // enterTimes is raised before the city is saved, so the stored copy carries the
                // new count.
                city.enterTimes++
                PrefsHolder.putString(this, "CURRENT_CITY_BEAN", ArmsUtils.obtainAppComponentFromContext(this).gson().toJson(city))
                Timber.i("进入城市：" + city)
                val intent2 = Intent(this, H5WebViewActivity::class.java)
                // REORDER_TO_FRONT brings an existing web activity forward instead of stacking a
                // second one.
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent2.putExtra("isShowToolbar", false)
                intent2.putExtra("url", url2)
                startActivity(intent2)
            } else {
                val text = "您所选择的城市暂未开放服务！"
                val duration = Toast.LENGTH_SHORT
                val toast = Toast.makeText(this, text, duration)
                toast.show()
            }
        } else {
            finish()
        }
    }

    // Receives the event-bus post tagged "H5_LOAD_FINISH". Success applies currentCity to
    // AppConfig and closes this screen.
    @Subscriber(tag = "H5_LOAD_FINISH")
    fun h5LoadFinish(result: Boolean) {
        Timber.i(Thread.currentThread().name)
        Timber.tag(simpleName).i("进入VUE界面")
        hideLoading()
        if (result) {
            AppConfig.applyCity(currentCity!!)
            finish()
        } else {
            tipDialog = QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage("您的网络状态不佳，无法连接到" + currentCity!!.cityName + "所在服务，是否切换其他城市？")
                    .addAction(R.string.btn_ok) { dialog, index -> }
                    .addAction(R.string.btn_exit_app) { dialog, index -> }
                    .show()
            // The dialog cannot be dismissed by back or by an outside touch.
            tipDialog?.setCancelable(false)
        }
    }

    override fun showCityList(data: List<CityBean>) {
        contentView.visibility = View.VISIBLE
        // The list is rebuilt with locationCity put back first, which keeps the index-0 rule.
        cityList.clear()
        cityList.add(locationCity)
        cityList.addAll(data)
        cityRecyclerView.adapter.notifyDataSetChanged()
    }

    override fun showLocation(location: BDLocation) {
        currentState = locationSuccessState
        locationCity.cityName = location.city
        // location.cityCode is parsed with toInt, so a non-numeric code throws
        // NumberFormatException.
        locationCity.cityCode = location.cityCode.toInt()
        cityRecyclerView.adapter.notifyDataSetChanged()
    }

    override fun showLocating() {
        currentState = locatingState
        locationCity.cityName = getString(R.string.locating)
        cityRecyclerView.adapter.notifyDataSetChanged()
    }

    // Marks location as failed, so the next tap on the first row retries.
    override fun refresh() {
        currentState = locateFailedState
        locationCity.cityName = getString(R.string.located_faile_retry)
        cityRecyclerView.adapter.notifyDataSetChanged()
    }

    override fun showStatus(showBackView:Boolean,message: String) {
        // A dialog is shown only when showBackView is false.
        if (!showBackView) {
            loadingDialog = QMUITipDialog.Builder(this).setIconType(1).setTipWord(message).create()
            loadingDialog!!.show()
        }
    }

    override fun showLoading() {
        loadingDialog = QMUITipDialog.Builder(this).setIconType(1).create()
        loadingDialog!!.show()
    }

    override fun onRefresh() {
        // A pull-to-refresh reloads the list with true, resets the row to locating and restarts
        // location.
        presenter!!.loadCityList(true)
        currentState = locatingState
        presenter!!.startLocation()
    }

    override fun showMessage(message: String) {
        // Hides the list and shows the message in its place; tapping the message retries, as set
        // up in initData.
        contentView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorView.text = message
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
        // The same call also ends a pull-to-refresh spinner.
        if (contentView.isRefreshing)
            contentView.isRefreshing = false
    }

    override fun showToast(message: String) {
        com.jess.arms.utils.LogUtils.debugInfo(message)
        val text: CharSequence = message
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration)
        toast.show()
    }

    override fun onDestroy() {
        // Adapter holders are released and open dialogs are dismissed before super.onDestroy, so
        // no dialog outlives the activity window.
        com.jess.arms.base.DefaultAdapter.releaseAllHolder(cityRecyclerView)
        com.jess.arms.base.DefaultAdapter.releaseAllHolder(searchResultRecyclerView)
        rxPermissions = null
        loadingDialog?.dismiss()
        loadingDialog = null
        tipDialog?.dismiss()
        tipDialog = null
        super.onDestroy()
    }
}
