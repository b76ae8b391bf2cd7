package cn.com.pelrara.publicinspectegova.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 微信用户信息对应的实体类
 */
data class WXUserInfo(
        @SerializedName("openid")
        val openid: String? = null,
        @SerializedName("nickname")
        val nickname: String? = null,
        @SerializedName("sex")
        val sex: Int = 0,
        @SerializedName("language")
        val language: String? = null,
        @SerializedName("city")
        val city: String? = null,
        @SerializedName("province")
        val province: String? = null,
        @SerializedName("country")
        val country: String? = null,
        @SerializedName("headimgurl")
        val headimgurl: String? = null,
        @SerializedName("unionid")
        val unionid: String? = null,
        @SerializedName("privilege")
        val privilege: List<*>? = null
) : Serializable
