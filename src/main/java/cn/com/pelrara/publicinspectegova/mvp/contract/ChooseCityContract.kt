/*
 * Defines what the city-choosing presenter may ask of its model and view. The data source logs in,
 * fetches city info by code as CommonResult streams and parses JSON into a given class. The view
 * shows locating progress, a location, a city list or one city, messages, toasts and status. It
 * also exposes the Activity and an RxPermissions holder for permission requests.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import android.app.Activity
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import com.baidu.location.BDLocation
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

interface ChooseCityContract {

    interface ChooseCityDataSource : IModel {
        fun login(): Observable<CommonResult>
        fun getCityInfo(cityCode: Int): Observable<CommonResult>
        fun <T> fromJson(json: String, classOfT: Class<T>): T
    }

    interface ChooseCityView : IView {
        var rxPermissions: RxPermissions?
        fun showLocating()
        fun showLocation(location: BDLocation)
        fun showCityList(cities: List<CityBean>)
        fun showCity(city: CityBean)
        override fun showMessage(message: String)
        /**
         * A toast; showMessage shows the message in the page's error view.
         */
        fun showToast(message: String)
        fun showStatus(show: Boolean, message: String)
        fun refresh()
        fun getActivity(): Activity
        fun finishPage()
    }

}
