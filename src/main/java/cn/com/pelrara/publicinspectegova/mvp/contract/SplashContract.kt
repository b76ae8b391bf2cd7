/*
 * Contract for the splash screen. The data source fetches city info by code, parses JSON and
 * returns the cached city or null. The view shows a city, offers an install, the city's app or an
 * update, or moves on to the guide page or to choosing a city.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import io.reactivex.Observable
import java.io.File

interface SplashContract {

    interface SplashDataSource : IModel {
        fun getCityInfo(cityCode: Int): Observable<CommonResult>
        fun <T> fromJson(json: String, classOfT: Class<T>): T
        fun getCachedCity(): CityBean?
    }

    interface SplashView : IView {
        fun showCity(city: CityBean)
        /**
         * The update is already downloaded: offers to install [apkFile].
         */
        fun offerInstall(apkFile: File, city: CityBean)
        fun offerCityApp(city: CityBean)
        fun offerUpdate(city: CityBean)
        fun showGuidePage()
        fun goToChooseCity()
        fun showLoadingMessage(message: String)
    }
}
