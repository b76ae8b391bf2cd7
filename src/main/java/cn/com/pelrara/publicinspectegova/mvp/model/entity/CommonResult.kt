/*
 * Gson-mapped response envelope: dataList holds the payload as a string; errorCode defaults to 0
 * when absent.
 */
package cn.com.pelrara.publicinspectegova.mvp.model.entity

import com.google.gson.annotations.SerializedName

data class CommonResult(
        @SerializedName("dataList")
        val dataList: String? = null,
        @SerializedName("errorCode")
        val errorCode: Int = 0,
        @SerializedName("errorDesc")
        val errorDesc: String? = null
)
