package cn.com.pelrara.publicinspectegova.mvp.model.bean

import android.support.annotation.Keep
import cn.com.pelrara.publicinspectegova.app.utils.BooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 城市信息bean
 */
@Keep
data class CityBean(
    @SerializedName("cn")
    var cityName: String? = null,  //城市名称

    @SerializedName("cc")
    var cityCode: Int = 0,      // 城市的code

    @SerializedName("izy")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isZY: Boolean = true,

    @SerializedName("iv")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isVue: Boolean = false,

    @SerializedName("cs")
    var serverUrl: String? = null,    //城市服务器地址

    var firstLetter: String? = null,   //城市首字母

    @SerializedName("sc")
    var seniorCode: Int = 0,  //城市上级code

    @SerializedName("fv")
    var fileVersion: Int = 0,  //文件版本号

    @SerializedName("av")
    var apkVersion: String? = null,  //apk版本

    @SerializedName("ap")
    var apkPath: String? = null,  //安卓下载路径

    @SerializedName("isf")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isForce: Boolean = false,  //是否强制更新

    @SerializedName("pn")
    var packageName: String? = null, //包名

    @SerializedName("lp")
    var loadingPic: String? = null,  //启动页面图片地址

    @SerializedName("ir")
    var apkUpdateInfo: String? = null,   //apk获取的更新日志

    var enterTimes: Int = 0  //进入次数
) : Serializable
