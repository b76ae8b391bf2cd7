/*
 * Supplies the splash screen's data: a remote city lookup through ApiService, JSON parsing with
 * the injected Gson, and the last city saved in preferences. The Gson and Application fields are
 * cleared in onDestroy. After that, each of the three data methods throws at its !! check.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import android.app.Application
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.config.service.ApiService
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import io.reactivex.Observable

class SplashModel(
        repositoryManager: IRepositoryManager,
        private var gson: Gson?,
        private var application: Application?
) : BaseModel(repositoryManager), SplashContract.SplashDataSource {

    override fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return gson!!.fromJson(json, classOfT)
    }

    override fun getCityInfo(cityCode: Int): Observable<CommonResult> {
        // Sends {"city": cityCode} as JSON under the request name getCityInfo, the same way
        // ChooseCityModel does.
        val params = mutableMapOf<String, Any>()
        params["city"] = cityCode
        val json = gson!!.toJson(params)
        return mRepositoryManager.obtainRetrofitService(ApiService::class.java).processRequest("getCityInfo", json)
    }

    override fun getCachedCity(): CityBean? {
        // 获取上次查询的城市信息
        val cityInfo = PrefsHolder.getString(application!!, "CURRENT_CITY_BEAN", "")
        return gson!!.fromJson<CityBean>(cityInfo, CityBean::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.gson = null
        this.application = null
    }
}
