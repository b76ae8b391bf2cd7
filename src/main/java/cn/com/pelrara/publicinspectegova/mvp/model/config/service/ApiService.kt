package cn.com.pelrara.publicinspectegova.mvp.model.config.service

import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.mvp.model.entity.CommonResult
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXAccessTokenEntity
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * When callers omit product, Kotlin reads AppConfig.defaultZoom on every call, so the query follows
 * the current config value.
 */
interface ApiService {
    // 通用业务请求, params 已编码, 不再由 Retrofit 编码
    @Headers("Domain-Name: pelrara")
    @POST("home/MIServlet/httpProcess.htm")
    fun processRequest(
            @Query("functionName") functionCode: String,
            @Query(value = "params", encoded = true) paramsStr: String,
            @Query("product") product: Int = AppConfig.defaultZoom
    ): Observable<CommonResult>


    /**
     * 微信授权接口
     */
    @Headers("Domain-Name: wxServer")
    // A leading '/': WeChat's paths sit at its host's root, not under the city server's base path.
    @GET("/sns/oauth2/access_token?grant_type=authorization_code")
    fun getAccessToken(@Query("appid") appId: String, @Query("secret") appSecurity: String,
                       @Query("code") code: String): Observable<WXAccessTokenEntity>

    /**
     * Needs the access token and openid issued by the authorization_code exchange in
     * getAccessToken.
     */
    @Headers("Domain-Name: wxServer")
    @GET("/sns/userinfo")
    fun getUserInfo(@Query("access_token") accessToken: String, @Query("openid") openId: String): Observable<WXUserInfo>
}
