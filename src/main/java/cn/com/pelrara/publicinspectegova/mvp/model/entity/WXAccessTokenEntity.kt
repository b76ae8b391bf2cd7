package cn.com.pelrara.publicinspectegova.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 授权接口(获取access_token)返回的参数实体类
 */
data class WXAccessTokenEntity(
        @SerializedName("access_token")
        val access_token: String = "",
        @SerializedName("expires_in")
        val expires_in: Int = 0,
        @SerializedName("refresh_token")
        val refresh_token: String? = null,
        @SerializedName("openid")
        val openid: String = "",
        @SerializedName("scope")
        val scope: String? = null,
        @SerializedName("unionid")
        val unionid: String? = null
) : Serializable
