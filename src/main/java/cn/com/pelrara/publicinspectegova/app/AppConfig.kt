/*
 * Holds the server and city settings as one shared object: fixed values are set once in the init
 * block, and the city-dependent fields change only through applyCity. applyCity copies a CityBean
 * into those fields and points RetrofitUrlManager at the city's server. toCityBean copies the same
 * six values back out, so both methods must change together whenever a city field is added.
 */
package cn.com.pelrara.publicinspectegova.app

import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * 服务器当前连接设置
 */
object AppConfig {

    val baseUrl: String?

    /**
     * 获取服务器相对路径
     */
    var serverUrl: String? = null
        private set

    /**
     * 获取IsZY
     */
    var isZy: Boolean = false
        private set

    /**
     * 获取cityName
     */
    var cityName: String? = null
        private set

    /**
     * 获取indexPagePath
     */
    val indexPagePath: String?

    /**
     * 获取defaultZoom
     */
    val defaultZoom: Int

    /**
     * 获取IsDebugMode
     */
    val isDebugMode: Boolean = false

    /**
     * 获取pageSize
     */
    val pageSize: Int

    var wxAppId: String? = null

    var wxSecret: String? = null

    var qqAppId: String? = null

    private var cityCode: Int = 0
    private var seniorCode: Int = 0
    private val wxServerUrl: String?
    private var vue: Boolean = false
    private val imageMaxWidth: Int

    /**
     * Runs once, when the object is first used; isZy and vue set here are only defaults until the
     * next applyCity call.
     */
    init {
        baseUrl = "http://inspect.example/MobileInspectServer/"
        isZy = true
        vue = true
        imageMaxWidth = 1280
        indexPagePath = "/view/mobileapp/publicinspect/index.html"
        defaultZoom = 11
        pageSize = 5
        wxServerUrl = "https://api.weixin.qq.com"
    }

    fun applyCity(city: CityBean) {
        AppConfig.cityName = city.cityName
        AppConfig.cityCode = city.cityCode
        AppConfig.serverUrl = city.serverUrl
        AppConfig.seniorCode = city.seniorCode
        AppConfig.isZy = city.isZY
        AppConfig.vue = city.isVue
        // Sets the global domain from the bean's serverUrl, so requests go to the selected city's
        // server from now on.
        RetrofitUrlManager.getInstance().setGlobalDomain(AppConfig.serverUrl)
        // Registers wxServerUrl under the key wxServer; this repeats on every applyCity call even
        // though that value, a private val, never changes.
        RetrofitUrlManager.getInstance().putDomain("wxServer", AppConfig.wxServerUrl);
    }

    /**
     * Builds a new bean from the current fields, the reverse of applyCity; cityName and serverUrl
     * stay null until applyCity has run.
     */
    fun toCityBean(): CityBean {
        val instance = CityBean()
        instance.cityName = AppConfig.cityName
        instance.cityCode = AppConfig.cityCode
        instance.serverUrl = AppConfig.serverUrl
        instance.seniorCode = AppConfig.seniorCode
        instance.isZY = AppConfig.isZy
        instance.isVue = AppConfig.vue
        return instance
    }
}
