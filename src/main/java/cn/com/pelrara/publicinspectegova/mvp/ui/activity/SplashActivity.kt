/*
 * Runs the app's launch screen and decides where the user goes next. If the presenter returns a
 * saved city with a positive code, the screen shows that city's loading picture and, after the
 * splash delay, asks the presenter for the city's details. Otherwise it shows a four-page guide on
 * a first launch, when the manifest flag allows it, or moves on to the city chooser after the
 * delay. The presenter answers through the view methods here: showCity opens the city's web page,
 * and offerCityApp, offerUpdate and offerInstall show blocking dialogs whose choices either go on
 * to showCity, install or download a package, or clear the saved "CURRENT_CITY_BEAN" preference
 * and return to the chooser. An event tagged H5_LOAD_FINISH then closes the splash or offers to
 * switch city, and onDestroy releases the timer and the dialogs this screen still holds.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import cn.com.pelrara.publicinspectegova.BaseActivity
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.AppManager
import cn.com.pelrara.publicinspectegova.app.utils.DataCache
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.app.utils.StorageDirs
import cn.com.pelrara.publicinspectegova.di.component.DaggerSplashComponent
import cn.com.pelrara.publicinspectegova.di.module.SplashHelper
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.GuidePagerAdapter
import timber.log.Timber
import com.google.gson.Gson
import com.jess.arms.utils.DeviceUtils
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.ImageConfigImpl
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.Preconditions
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.simple.eventbus.Subscriber
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the splash view for SplashPresenter, which is injected in setupActivityComponent and
 * used with !! everywhere else, so injection must run before initData.
 */
class SplashActivity : BaseActivity<SplashPresenter>(), SplashContract.SplashView {
    private var firstDot: ImageView? = null//第一个点
    private var secondDot: ImageView? = null//第二个点
    private var thirdDot: ImageView? = null//第三个点
    private var fourthDot: ImageView? = null//第四个
    /**
     * Pixel distance between the left edges of the first two indicator dots. It stays 0 until the
     * first layout pass measures it, so the highlight dot does not move before then.
     */
    private var pageOffset: Int = 0
    /**
     * Dialogs are kept in fields so that onDestroy can dismiss any that are still on screen.
     */
    private var networkErrorDialog: QMUIDialog? = null
    private var updateDialog: QMUIDialog? = null
    private var loadingDialog: QMUITipDialog? = null

    @BindView(R.id.btn_next)
    lateinit var btnNext: Button

    @BindView(R.id.in_ll)
    lateinit var in_ll: LinearLayout

    @BindView(R.id.welcome)
    lateinit var welcome: ImageView

    @BindView(R.id.iv_light_dots)
    lateinit var iv_light_dots: ImageView

    @BindView(R.id.viewPager)
    lateinit var viewPager: ViewPager

    /**
     * Returning true subscribes this activity to the event bus; without it h5LoadFinish would
     * never be called.
     */
    override fun useEventBus() = true

    // Ends the splash after its delay; cancelled when the splash is destroyed.
    private val timer = Timer()

    override fun setupActivityComponent(appComponent: AppComponent) {
        DaggerSplashComponent.builder()
                .appComponent(appComponent)
                .splashHelper(SplashHelper(this))
                .build()
                .inject(this)
    }

    override fun getLayoutId(savedInstanceState: Bundle?) = R.layout.activity_splash

    /**
     * Chooses among three starts: a saved city, the guide pages, or a delayed jump to the city
     * chooser.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val cityBean = presenter!!.getCurrentCity()
        // A missing city, or one whose cityCode is 0 or less, is treated as having no saved city
        // and takes the else branch.
        if (cityBean != null && cityBean.cityCode > 0) {
            if (!cityBean.loadingPic.isNullOrEmpty()) {
                Timber.e(AppConfig.baseUrl)
                val imageLoader = ArmsUtils.obtainAppComponentFromContext(this).imageLoader()
                val loaderBuilder = ImageConfigImpl.builder()
                // The image is requested from baseUrl plus the city's loadingPic path with
                // "#url_ignore" appended, and it replaces the default welcome picture.
                imageLoader.loadImage(this, loaderBuilder.url(AppConfig.baseUrl + cityBean.loadingPic + "#url_ignore").imageView(welcome).build())
            }
            //延时两秒结束欢迎界面
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own background thread after getSplashDelay()
                    // milliseconds, not on the main thread.
                    presenter!!.requestCityInfo(cityBean)
                }
            }, getSplashDelay())
        } else {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // Reads a boolean from the application's manifest meta-data; if the key is absent the
            // value is true and the guide stays enabled.
            val isShowGuidePage = appInfo.metaData.getBoolean("isShowGuidePage", true)
            // The guide needs both the manifest flag and the presenter reporting a first launch;
            // otherwise the splash simply waits and opens the chooser.
            if (isShowGuidePage && presenter!!.isFirstEnterApp()) {
                showGuidePage()
            } else {
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        goToChooseCity()
                    }
                }, getSplashDelay())
            }
        }
    }

    /**
     * Receives the result of loading the city's web page. True finishes the splash so Back does
     * not return to it; false offers a choice between switching city and exiting.
     */
    @Subscriber(tag = "H5_LOAD_FINISH")
    fun h5LoadFinish(finish: Boolean) {
        Timber.tag(simpleName).i("进入VUE界面")
        hideLoading()
        if (finish) {
            finish()
        } else {
            networkErrorDialog = QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage("您的网络状态不佳，无法连接到" + AppConfig.cityName + "所在服务，是否切换其他城市？")
                    .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // Removing the saved city means the next launch will not retry the
                            // same unreachable server.
                            PrefsHolder.remove(this@SplashActivity, "CURRENT_CITY_BEAN")
                            goToChooseCity()
                        }
                    })
                    .addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            ArmsUtils.exitApp()
                        }
                    }).show()
            // The dialog cannot be cancelled, so the user has to pick one of the two actions.
            networkErrorDialog?.setCancelable(false)
        }
    }

    /**
     * Swaps the welcome image for the guide pager. The next button stores false under
     * IS_FIRST_ENTER_APP before it leaves for the chooser.
     */
    override fun showGuidePage() {
        welcome.visibility = View.GONE
        viewPager.visibility = View.VISIBLE
        initIndicators()
        btnNext.onClick {
            PrefsHolder.putBoolean(this@SplashActivity, "IS_FIRST_ENTER_APP", false)
            goToChooseCity()
        }
    }

    /**
     * A Vue city is opened in a full-screen web view and the splash stays open until
     * H5_LOAD_FINISH arrives. Any other city gets a dialog offering to choose another city or to
     * close.
     */
    override fun showCity(city: CityBean) {
        if (city.isVue) {
            val showMessage = getString(R.string.loading_city_config)
            showLoadingMessage(showMessage)
            var url = city.serverUrl + AppConfig.indexPagePath
            // For example, with cityCode 101 and cityName "A", the URL ends in
            // "?cityCode=101&cityName=A" after serverUrl and indexPagePath.
            url += "?cityCode=${city.cityCode}&cityName=${city.cityName}"
            Timber.i("城市页面地址:" + url)
            // The visit count is raised before the bean is saved as JSON, so the stored copy
            // includes this visit. AppConfig is then switched to the city before the web activity
            // starts.
            city.enterTimes = city.enterTimes.plus(1)
            PrefsHolder.putString(this@SplashActivity, "CURRENT_CITY_BEAN", Gson().toJson(city))
            Timber.i("进入城市：$city")
            AppConfig.applyCity(city)
            startActivity<H5WebViewActivity>(
                    "isShowToolbar" to false,
                    "url" to url,
                    "isFullscreen" to true
            )
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage("您所在的城市：" + city.cityName + "暂时无法提供服务，是否切换其他城市？")
                    .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // The saved city is cleared here as well, so the next launch does not
                            // land on this city again.
                            PrefsHolder.remove(this@SplashActivity, "CURRENT_CITY_BEAN")
                            // Unlike goToChooseCity, this starts the chooser without the
                            // isShowBack extra.
                            startActivity<ChooseCityActivity>()
                            finish()
                        }
                    })
                    .addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // Exit only finishes this activity, while h5LoadFinish calls
                            // ArmsUtils.exitApp.
                            finish()
                        }
                    })
                    .show().setCancelable(false)
        }
    }

    override fun showLoading() {
        // Each call builds a new tip dialog and stores it in loadingDialog, which hideLoading and
        // onDestroy dismiss.
        loadingDialog = QMUITipDialog.Builder(this).setIconType(1).create()
        loadingDialog?.show()
    }

    /**
     * Clearing the field after dismissing makes a second call, or the later call in onDestroy, do
     * nothing.
     */
    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun showLoadingMessage(message: String) {
        // Same as showLoading, but with the given text shown under the icon.
        loadingDialog = QMUITipDialog.Builder(this).setIconType(1).setTipWord(message).create()
        loadingDialog?.show()
    }

    override fun showMessage(message: String) {
        // Fails fast on a null message before showing it as a snackbar.
        Preconditions.checkNotNull(message)
        ArmsUtils.snackbarText(message)
    }

    /**
     * Offers to open the city's own app by its package name. packageName must not be null, or the
     * !! throws when OK is pressed.
     */
    override fun offerCityApp(currentCity: CityBean) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.go_city_apk_tips))
                .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        // The app is launched and the splash finishes without dismissing the
                        // dialog first.
                        AppManager.launchApp(this@SplashActivity, currentCity.packageName!!)
                        finish()
                    }
                })
                .addAction(R.string.btn_choose_city, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        PrefsHolder.remove(this@SplashActivity, "CURRENT_CITY_BEAN")
                        goToChooseCity()
                    }
                })
                .show().setCancelable(false)
    }

    override fun offerUpdate(currentCity: CityBean) {
        // Update notes are added on a new line after the standard tip only when apkUpdateInfo is
        // neither null nor empty.
        val cityUpdateInfo =
                if (currentCity.apkUpdateInfo.isNullOrEmpty()) ""
                else "\n更新内容:\n${currentCity.apkUpdateInfo}"
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.update_apk_tips) + cityUpdateInfo)
                .addAction(R.string.btn_download, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        downloadApkWithProgress(currentCity.apkPath!!)
                    }
                }).apply {
                    // A forced update offers only download or exit. Otherwise the second button
                    // skips the update and carries on with showCity for the same city.
                    if (currentCity.isForce) addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            finish()
                        }
                    }) else addAction(R.string.btn_update_next_time, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            showCity(currentCity)
                        }
                    })
                }.show().setCancelable(false)
    }

    /**
     * Downloads the package into a folder named after the first path segment of apkPath. For
     * "city/app.zip" the folder is <base dir>/city. apkPath must contain "/", because indexOf
     * returns -1 otherwise and substring(0, -1) throws.
     */
    private fun downloadApkWithProgress(apkPath: String) {
        val apkUrl = AppConfig.baseUrl + apkPath
        val appDir = StorageDirs.getBaseDir() + File.separator + apkPath.substring(0, apkPath.indexOf("/"))
        val dir = File(appDir)
        if (!dir.exists()) dir.mkdirs()
        val progressDialog = QMUITipDialog.CustomBuilder(this)
                .setContent(R.layout.dialog_download_with_progress)
                .create()
        progressDialog.setCancelable(false)
        val progressBar = progressDialog.findViewById<QMUIProgressBar>(R.id.dialog_download_progressBar)
        val progressText = progressDialog.findViewById<TextView>(R.id.dialog_download_text)
        // The bar's label shows the current value followed by a percent sign, for example "42%".
        progressBar.setQMUIProgressBarTextGenerator(QMUIProgressBar.QMUIProgressBarTextGenerator { _, value, _ -> "$value%" })

        // Set by onDownloadTotalSize and read by the progress text; until the size is reported the
        // total shows as 0KB.
        var totalSize = 0
        val downloadManager = com.lijunhuayc.downloader.downloader.DownloaderConfig()
                .setThreadNum(3)
                .setDownloadUrl(apkUrl)
                .setSaveDir(dir)
                .setDownloadListener(object : com.lijunhuayc.downloader.downloader.DownloadProgressListener {
                    // A failed download closes the progress dialog and the splash.
                    override fun onDownloadFailed() {
                        progressDialog.dismiss()
                        Toast.makeText(this@SplashActivity, "下载失败", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onDownloadTotalSize(downloadTotalSize: Int) {
                        totalSize = downloadTotalSize
                        Timber.d("onDownloadTotalSize" + downloadTotalSize)
                    }

                    override fun updateDownloadProgress(downloadedSize: Int, downloadProgress: Float, currentRate: Float) {
                        Timber.d(downloadedSize.toString() + "," + downloadProgress.toString() + "," + currentRate.toString())
                        progressBar.progress = downloadProgress.toInt()
                        // Sizes are divided by 1000 with integer division. For example, 2500000 of
                        // 5000000 bytes shows as "2500KB/5000KB".
                        progressText.text = "${downloadedSize / 1000}KB/${totalSize / 1000}KB  ${currentRate}KB/s"
                    }

                    override fun onDownloadSuccess(result: String?) {
                        progressDialog.dismiss()
                        Toast.makeText(this@SplashActivity, "下载完成", Toast.LENGTH_SHORT).show()
                        // The result is unzipped into the download folder, and the file with the
                        // same name but ".zip" replaced by ".apk" (ignoring case) is installed.
                        // For example, ".../city/app.zip" becomes ".../city/app.apk".
                        DataCache.unZip(result, dir.absolutePath)
                        DeviceUtils.installApk(this@SplashActivity, File(result?.replace(".zip", ".apk", true)))
                        finish()
                    }

                    override fun onPauseDownload() {
                        Toast.makeText(this@SplashActivity, "暂停下载", Toast.LENGTH_SHORT).show()
                    }

                    override fun onStopDownload() {
                        Toast.makeText(this@SplashActivity, "停止下载", Toast.LENGTH_SHORT).show()
                    }
                })
                .buildWolf(this)
        // Reports progress saved from an earlier attempt. The toast appears only when both the
        // read size and the total are positive, meaning the download will resume.
        downloadManager.readHistory(object : com.lijunhuayc.downloader.downloader.HistoryCallback {
            override fun onReadHistory(readedSize: Int, totalSize: Int) {
                if (readedSize > 0 && totalSize > 0) {
                    Toast.makeText(this@SplashActivity, "您上次已下载${readedSize / 1000}KB，这次将继续下载", Toast.LENGTH_SHORT).show()
                }
                Timber.d("readHistory" + readedSize + "," + totalSize)
            }
        })
        // The dialog is shown before the download starts, so the first progress callbacks already
        // have a visible bar.
        progressDialog.show()
        downloadManager.startDownload()
    }

    /**
     * Offers to install a package that is already on disk. A forced update offers only install or
     * exit; otherwise the user can postpone and continue to showCity.
     */
    override fun offerInstall(apkFile: File, currentCity: CityBean) {
        updateDialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.install_exsit_apk_tips))
                .addAction(R.string.btn_install, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        // Install starts the system installer and finishes the splash without
                        // dismissing the dialog first.
                        DeviceUtils.installApk(this@SplashActivity, apkFile)
                        finish()
                    }
                }).apply {
                    if (currentCity.isForce) addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                    else addAction(R.string.btn_install_next_time, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            showCity(currentCity)
                        }
                    })
                }.show()
        updateDialog?.setCancelable(false)
    }

    override fun onDestroy() {
        // Cancelling stops a delayed task that is still pending, so it cannot start an activity
        // after this one is gone; a task that is already running is not stopped.
        timer.cancel()
        loadingDialog?.dismiss()
        loadingDialog = null

        // Dismissing the remaining dialogs before super.onDestroy keeps them from outliving their
        // window.
        networkErrorDialog?.dismiss()
        networkErrorDialog = null

        updateDialog?.dismiss()
        updateDialog = null

        super.onDestroy()
    }

    /**
     * Builds the four guide pages, then the dots, then the listeners. The order matters: the
     * layout listener reads dots 0 and 1 from in_ll, and the click listeners are attached through
     * safe calls that would skip dots not yet created.
     */
    private fun initIndicators() {
        val imageList = ArrayList<ImageView>()
        val layoutInflater = LayoutInflater.from(this)
        val image1 = layoutInflater.inflate(R.layout.indicator, null) as ImageView
        val image2 = layoutInflater.inflate(R.layout.indicator, null) as ImageView
        val image3 = layoutInflater.inflate(R.layout.indicator, null) as ImageView
        val image4 = layoutInflater.inflate(R.layout.indicator, null) as ImageView

        image1.setImageResource(R.drawable.guide_1)
        image2.setImageResource(R.drawable.guide_2)
        image3.setImageResource(R.drawable.guide_3)
        image4.setImageResource(R.drawable.guide_4)

        imageList.add(image1)
        imageList.add(image2)
        imageList.add(image3)
        imageList.add(image4)

        val adapter = GuidePagerAdapter(imageList)
        viewPager.adapter = adapter
        initDots()//加载点
        initPageListeners()//页面监听初始化
        initClickListeners()//点击监听初始化
    }

    /**
     * Adds four gray dots to in_ll. The first three share one LayoutParams with a 40 px right
     * margin; the last one has no margin.
     */
    private fun initDots() {
        firstDot = ImageView(this)
        firstDot?.setImageResource(R.drawable.gray_dot)
        /*设置点之间的间距*/
        val paramsFirst = LinearLayout.LayoutParams(
                ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT,
                ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT)
        paramsFirst.setMargins(0,
                0,
                40,
                0)
        /*因为第四个点是最后一个，所以没有后缀，这里特别设置一下。*/
        val paramsSecond = LinearLayout.LayoutParams(
                ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT,
                ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT)
        paramsSecond.setMargins(0, 0, 0, 0)
        in_ll.addView(firstDot,
                paramsFirst)
        secondDot = ImageView(this)
        secondDot?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(secondDot,
                paramsFirst)
        thirdDot = ImageView(this)
        thirdDot?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(thirdDot,
                paramsFirst)
        fourthDot = ImageView(this)
        fourthDot?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(fourthDot,
                paramsSecond)
    }

    //监听事件
    private fun initPageListeners() {
        // Child positions are only known after layout, so the spacing is measured in the first
        // global-layout callback and the listener then removes itself.
        iv_light_dots.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        pageOffset = in_ll.getChildAt(1).left -
                                in_ll.getChildAt(0).left

                        iv_light_dots.viewTreeObserver
                                .removeGlobalOnLayoutListener(this)
                    }
                })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {

                // The highlight dot's left margin follows the swipe. With pageOffset 60, position
                // 1 and positionOffset 0.5, it becomes (1 + 0.5) × 60 = 90 px.
                val f = (position + positionOffset) *
                        pageOffset

                val params = iv_light_dots.layoutParams as
                        RelativeLayout.LayoutParams

                params.leftMargin = f.toInt()

                iv_light_dots.layoutParams = params

                // The next button is visible only while the current scroll position is the last
                // page, index 3, and it is hidden again when the user swipes back.
                if (position == 3) {

                    btnNext.visibility = View.VISIBLE
                }
                if (position != 3 && btnNext.visibility == View.VISIBLE) {

                    btnNext.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Tapping a dot jumps straight to the page with the same index, from 0 to 3.
     */
    private fun initClickListeners() {
        firstDot?.onClick {
            viewPager.setCurrentItem(0)
        }
        secondDot?.onClick {
            viewPager.setCurrentItem(1)
        }
        thirdDot?.onClick {
            viewPager.setCurrentItem(2)
        }
        fourthDot?.onClick {
            viewPager.setCurrentItem(3)
        }
    }

    /**
     * Opens the chooser with isShowBack set to false and finishes the splash, so Back does not
     * return here.
     */
    override fun goToChooseCity() {
        val intent = Intent(this,
                ChooseCityActivity::class.java)
        intent.putExtra("isShowBack",
                false)
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * The delay is 2000 ms; it is private and only read through getSplashDelay in the code
         * here.
         */
        private var splashDelay = 2000L

        fun getSplashDelay() = splashDelay
    }
}
