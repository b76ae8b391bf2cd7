/*
 * Gives the server base URL, read once from AppConfig.baseUrl on first access; if that value is
 * null, first access throws.
 */
package cn.com.pelrara.publicinspectegova.mvp.model.config

import cn.com.pelrara.publicinspectegova.app.AppConfig

object ServerConfig {

    private var baseUrl = "http://server.example/MobileInspectServer/"

    init {
        baseUrl = AppConfig.baseUrl!!
    }

    fun getBaseUrl(): String {
        return baseUrl
    }
}
