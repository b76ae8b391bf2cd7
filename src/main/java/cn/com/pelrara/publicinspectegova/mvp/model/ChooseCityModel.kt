/*
 * Serves the city chooser's data. Login and city lookups go through the Retrofit ApiService
 * obtained from the repository manager, and fromJson parses with the injected Gson. Gson and
 * Application are held as nullable fields so onDestroy can drop them, and any later call fails at
 * a !! check.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import android.app.Application
import cn.com.pelrara.publicinspectegova.mvp.contract.ChooseCityContract
import cn.com.pelrara.publicinspectegova.mvp.model.config.service.ApiService
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import io.reactivex.Observable

class ChooseCityModel(
    repositoryManager: IRepositoryManager,
    private var gson: Gson?,
    private var application: Application?
) : BaseModel(repositoryManager), ChooseCityContract.ChooseCityDataSource {

    override fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return gson!!.fromJson(json, classOfT)
    }

    override fun login(): Observable<CommonResult> {
        return mRepositoryManager.obtainRetrofitService(ApiService::class.java).processRequest("loginPelrara", "")
    }

    override fun getCityInfo(cityCode: Int): Observable<CommonResult> {
        // Builds {"city": cityCode} and sends it as a JSON string under the request name
        // getCityInfo; code 5 becomes {"city":5}.
        val params = mutableMapOf<String, Any>()
        params["city"] = cityCode
        val json = gson!!.toJson(params)
        return mRepositoryManager.obtainRetrofitService(ApiService::class.java).processRequest("getCityInfo", json)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.gson = null
        this.application = null
    }
}
