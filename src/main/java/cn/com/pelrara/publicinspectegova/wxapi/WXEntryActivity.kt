package cn.com.pelrara.publicinspectegova.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.com.pelrara.publicinspectegova.PublicApp
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.mvp.model.config.service.ApiService
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import com.jess.arms.utils.ArmsUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 微信SDK的回调页面(无界面): 微信授权登录返回 code 后, 向微信服务器(wxServer)换取 access_token,
 * 再取用户信息, 以广播 H5WebViewActivity.action 交给 H5WebViewActivity:
 * extras "wxuserinfo" (WXUserInfo) 与 "errorCode" (0 成功; 1 用户拒绝、取消或请求失败, 此时为空的 WXUserInfo).
 * 分享等其他回应不发广播, 直接关闭.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWxIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleWxIntent(intent)
    }

    private fun handleWxIntent(intent: Intent) {
        // Not an intent from WeChat (or no WeChat API): no callback will come, so close.
        if (PublicApp.WXapi?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp !is SendAuth.Resp) {
            finish()
            return
        }
        val code = resp.code
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || code.isNullOrEmpty()) {
            sendUserInfo(WXUserInfo(), 1)
            finish()
            return
        }
        val api = ArmsUtils.obtainAppComponentFromContext(this).repositoryManager().obtainRetrofitService(ApiService::class.java)
        request = api.getAccessToken(AppConfig.wxAppId.orEmpty(), AppConfig.wxSecret.orEmpty(), code)
                .flatMap { token ->
                    // WeChat answers a refusal with errcode/errmsg, which leaves these empty.
                    if (token.access_token.isEmpty() || token.openid.isEmpty()) {
                        Observable.error(IllegalStateException("access_token refused"))
                    } else {
                        api.getUserInfo(token.access_token, token.openid)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { finish() }
                .subscribe({ userInfo ->
                    if (userInfo.openid.isNullOrEmpty()) sendUserInfo(WXUserInfo(), 1) else sendUserInfo(userInfo, 0)
                }, {
                    sendUserInfo(WXUserInfo(), 1)
                })
    }

    private fun sendUserInfo(userInfo: WXUserInfo, errorCode: Int) {
        sendBroadcast(Intent(H5WebViewActivity.action)
                .setPackage(packageName)
                .putExtra("wxuserinfo", userInfo)
                .putExtra("errorCode", errorCode))
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
