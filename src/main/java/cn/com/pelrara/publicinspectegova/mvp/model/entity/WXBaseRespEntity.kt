package cn.com.pelrara.publicinspectegova.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 授权登录时返回给APP的参数
 */
data class WXBaseRespEntity(
        @SerializedName("code")
        val code: String = "",
        @SerializedName("country")
        val country: String? = null,
        @SerializedName("errCode")
        val errCode: Int = 0,
        @SerializedName("lang")
        val lang: String? = null,
        @SerializedName("state")
        val state: String? = null,
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("url")
        val url: String? = null
) : Serializable
