/*
 * Drives H5WebViewActivity's JavaScript bridge the way the page does, and checks what reaches
 * WeChat, QQ or the share chooser and what comes back to the page. Each test opens the page in
 * openPage, then calls bridge methods through js, which runs them on bridgeThread while waitUntil
 * keeps the main looper running, so work the bridge hands to the main thread still gets done.
 * Outgoing requests are read from the next started activity. Answers go back through
 * WXEntryActivity or the activity's result. The page's reply is read from the last javascript: URL
 * the WebView loaded, and clearPage resets that URL so the next reply can be told apart.
 */
package cn.com.pelrara.publicinspectegova

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import cn.com.pelrara.publicinspectegova.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.Tencent
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Sharing and WeChat / QQ login from the web page (H5WebViewActivity's JsBridge). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialTest {
    /**
     * Built lazily, so the activity is constructed only inside openPage, after the server is up,
     * permissions are granted and the bus is emptied.
     */
    private val controller by lazy {
        Robolectric.buildActivity(H5WebViewActivity::class.java, Intent().putExtra("url", "http://127.0.0.1/city/110000/index.html"))
    }
    /**
     * A getter, so every use reads the activity of the one controller.
     */
    private val h5 get() = controller.get()
    /**
     * Started when the test instance is created and quit in closePage, so each test instance has
     * its own bridge thread.
     */
    private val bridgeThread = HandlerThread("JavaBridge").apply { start() }
    /**
     * The text shareNews, wxLogin and qqLogin return when the matching client is missing; a
     * successful call returns "".
     */
    private val notInstalled = "您还未安装微信客户端"

    @Before
    fun openPage() {
        // The order matters: the activity's setup needs the server, the permissions and an empty
        // EventBus to be in place before it subscribes.
        TestSupport.startServer()
        TestSupport.grantAll()
        TestSupport.freshEventBus()
        controller.setup()
        // Every test starts with the bridge's loadFinish already called.
        js { loadFinish() }
    }

    @After
    fun closePage() {
        // Takes the activity through its remaining lifecycle so it unsubscribes before the next
        // test clears the bus.
        controller.pause().stop().destroy()
        bridgeThread.quit()
    }

    /** Calls the page's bridge on a looper thread of its own, as the WebView's JavaBridge thread does. */
    private fun <T> js(call: H5WebViewActivity.JsBridge.() -> T): T {
        // The object the activity registered on its WebView under "jsInterface", cast to JsBridge
        // below.
        val bridge = shadowOf(h5.webView.view as android.webkit.WebView).getJavascriptInterface("jsInterface")
        return onBridgeThread { (bridge as H5WebViewActivity.JsBridge).call() }
    }

    /**
     * Posts the call to the bridge looper and waits with waitUntil, which idles the main looper
     * meanwhile, so a bridge method that waits on main-thread work can finish.
     */
    private fun <T> onBridgeThread(call: () -> T): T {
        // Wrapped in Result so an exception thrown on the bridge thread is rethrown here by
        // getOrThrow and fails the test.
        var result: Result<T>? = null
        Handler(bridgeThread.looper).post { result = runCatching(call) }
        TestSupport.waitUntil { result != null }
        return result!!.getOrThrow()
    }

    /** What the page got through callbackUserInfo (null: nothing since [clearPage]). */
    private fun pageUser(): Map<String, String>? {
        // Only the latest loaded URL counts, so an earlier call is lost once anything else is
        // loaded.
        val url = shadowOf(h5.webView.view as android.webkit.WebView).lastLoadedUrl
        if (url?.startsWith("javascript:callbackUserInfo(") != true) return null
        // For example, javascript:callbackUserInfo({"errorCode":0}) gives the map errorCode="0",
        // because getString turns every value into a string.
        val json = JSONObject(url.removePrefix("javascript:callbackUserInfo(").removeSuffix(")"))
        return json.keys().asSequence().associateWith { json.getString(it) }
    }

    private fun awaitPageUser(): Map<String, String> {
        TestSupport.waitUntil { pageUser() != null }
        return pageUser()!!
    }

    /**
     * Replacing lastLoadedUrl makes pageUser return null until the page gets its next
     * callbackUserInfo.
     */
    private fun clearPage() = h5.webView.loadUrl("about:blank")

    /**
     * With no signatures given, the package is registered with an empty signature array.
     */
    private fun install(packageName: String, vararg signatures: Signature) =
            shadowOf(TestSupport.app.packageManager).installPackage(PackageInfo().also {
                it.packageName = packageName
                it.signatures = arrayOf(*signatures)
            })

    /** WeChat, signed as the WeChat SDK checks. */
    private fun installWeChat() = install("com.tencent.mm", Signature(ReflectionHelpers.getStaticField<String>(
            Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")))

    /** The next request the WeChat SDK handed to the WeChat app. */
    private fun nextToWeChat(): Bundle {
        // Consumes the started activity, so each call reads a different request.
        val next = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals("com.tencent.mm", next.component!!.packageName)
        // The extras carry the request bundle, which the tests decode with fromBundle.
        return next.extras!!
    }

    /** WeChat's answer, delivered to the SDK's callback activity as the WeChat app delivers it. */
    private fun answerFromWeChat(resp: BaseResp): Activity {
        val content = "weixin://sendresp"
        // The response goes in as a bundle, together with the message fields WXEntryActivity
        // receives from the WeChat app: content, SDK version 1, the sending package and a checksum
        // over those three.
        val intent = Intent().putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a(content, 1, "com.tencent.mm"))
        // Returned so tests can check that the entry activity finishes.
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    /** QQ's answer to the login the page started. */
    private fun answerFromQq(resultCode: Int, response: String) {
        // Checks that the page started QQ's login for a result, then delivers resultCode and the
        // JSON response to that same request.
        val login = shadowOf(h5).nextStartedActivityForResult
        assertEquals(Tencent.REQUEST_LOGIN, login.requestCode)
        shadowOf(h5).receiveResult(login.intent, resultCode, Intent().putExtra(Tencent.EXTRA_RESPONSE, response))
    }

    @Test
    fun shareNewsOffersWeChatMomentsAndFavouritesEachSendingTheWebpage() {
        // Without a WeChat client, shareNews refuses before showing any sheet.
        assertEquals(notInstalled, js { shareNews("{}") })
        installWeChat()
        // An empty argument still shows the sheet, but choosing WeChat in it sends nothing.
        assertEquals("", js { shareNews("") })   // nothing to share
        val empty = ShadowDialog.getLatestDialog()
        onBridgeThread { empty.window!!.decorView.findViewWithTag<View>(H5WebViewActivity.tagWechat).performClick() }
        assertNull(shadowOf(TestSupport.app).nextStartedActivity)
        // A 300x200 red PNG in staticDir, fetched by the app through the share.png URL used in
        // picPath below.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, File(TestSupport.staticDir, "share.png").outputStream())
        // Each button tag must produce its own scene number in the request: WeChat 0, moments 1,
        // favourites 2.
        for ((tag, scene) in listOf(H5WebViewActivity.tagWechat to 0, H5WebViewActivity.tagWxCircle to 1, H5WebViewActivity.tagFav to 2)) {
            // Moments gets an empty picPath, to check the fallback thumbnail.
            val pic = if (scene == 1) "" else "http://127.0.0.1/MobileInspectServer/share.png"
            assertEquals("", js { shareNews("""{"url":"http://n/$scene","title":"T$scene","description":"D","picPath":"$pic"}""") })
            val sheet = ShadowDialog.getLatestDialog()
            onBridgeThread { sheet.window!!.decorView.findViewWithTag<View>(tag).performClick() }
            val req = SendMessageToWX.Req().apply { fromBundle(nextToWeChat()) }
            assertEquals(scene, req.scene)
            assertEquals("http://n/$scene", (req.message.mediaObject as WXWebpageObject).webpageUrl)
            assertEquals("T$scene" to "D", req.message.title to req.message.description)
            val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
            // The thumbnail is 150x150 whatever the source size, so the 300x200 picture is
            // rescaled.
            assertEquals(150 to 150, thumb.width to thumb.height)
            assertEquals(pic.isNotEmpty(), thumb.getPixel(75, 75) == Color.RED) // picPath's, else the launcher icon
        }
    }

    @Test
    fun shareApkOffersTheDownloadUrlAndTheInviteCode() {
        fun shared(): String {
            val chooser = shadowOf(TestSupport.app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        // isZY true gives the down.jsp address; false gives the apk address and the invite-code
        // wording.
        val city = CityBean(serverUrl = "http://s", isZY = true)
        AppConfig.applyCity(city)
        js { shareApk() }
        assertTrue(shared().endsWith("app-市民通，下载地址为：http://s/down/down.jsp"))
        // An empty invite code yields the same text as shareApk.
        js { shareApkWithInviteCode("") }
        assertTrue(shared().endsWith("app-市民通，下载地址为：http://s/down/down.jsp"))
        AppConfig.applyCity(city.copy(isZY = false))
        js { shareApkWithInviteCode("A1B2") }
        assertTrue(shared().endsWith("我的邀请码是A1B2，下载地址为：http://s/update/publicinspect/PublicInspect.apk"))
    }

    @Test
    fun weChatLoginSendsTheUserInfoToThePage() {
        assertEquals(notInstalled, js { wxLogin() })
        installWeChat()
        // Points the "wxServer" domain, which the app's WeChat requests use, at this URL.
        RetrofitUrlManager.getInstance().putDomain("wxServer", "http://api.weixin.qq.com")
        assertEquals("", js { wxLogin() })
        val req = SendAuth.Req().apply { fromBundle(nextToWeChat()) }
        assertEquals("snsapi_userinfo" to "wechat_sdk_publicinsepct_pelrara", req.scope to req.state)

        // The code is made unique per run because a code that was already traded is refused.
        val entry = answerFromWeChat(SendAuth.Resp().apply { code = "c" + System.nanoTime(); state = req.state })
        val user = awaitPageUser()
        assertEquals("0", user["errorCode"])
        assertTrue(user["nickName"]!!.startsWith("微信用户") && user["unionId"]!!.startsWith("u"))
        // The expected gender follows the parity of the openId's last character: an even character
        // code, such as '4' (52), gives 男.
        assertEquals(if (user["openId"]!!.last().code % 2 == 0) "男" else "女", user["gender"]) // the stand-in's sex
        assertTrue(user["imageUrl"]!!.endsWith("wx/headimg.png"))
        // WXEntryActivity finishes once it has handled the answer.
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weChatLoginRefusedOrFailedGivesErrorCode1() {
        RetrofitUrlManager.getInstance().putDomain("wxServer", "http://api.weixin.qq.com")
        // Trading this code once here makes the second answer in the loop a reuse that the server
        // refuses.
        val code = "c" + System.nanoTime()
        answerFromWeChat(SendAuth.Resp().apply { this.code = code })
        awaitPageUser()
        // the user refuses; the server refuses a code traded before
        for (resp in listOf(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED }, SendAuth.Resp().apply { this.code = code })) {
            // Cleared before each answer, so awaitPageUser waits for this answer's call and not
            // the previous one.
            clearPage()
            answerFromWeChat(resp)
            assertEquals("1", awaitPageUser()["errorCode"])
            assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast())
        }
        clearPage()
        // A share's response finishes the entry activity without calling callbackUserInfo.
        assertTrue(answerFromWeChat(SendMessageToWX.Resp()).isFinishing) // a share's answer: no page call
        // One idle of the main looper, so a page call, if one had been posted, would have run
        // before the check.
        TestSupport.waitUntil { true }
        assertNull(pageUser())
    }

    @Test
    fun qqLoginSavesTheTokenAndSendsTheUserInfoToThePage() {
        assertEquals(notInstalled, js { qqLogin() })
        // Registered with no signatures.
        install(Tencent.QQ_PACKAGE)
        assertEquals("", js { qqLogin() })
        // The nickname holds an escaped quote, to check that it reaches the page's JSON intact.
        val user = """{"nickname":"小\"明","gender":"男","figureurl":"http://q/30","figureurl_qq_2":"http://q/100"}"""
        answerFromQq(Activity.RESULT_OK, """{"access_token":"T1","expires_in":"7776000","openid":"O1","user":$user}""")
        // imageUrl comes from figureurl_qq_2, not figureurl, and errorMsg is empty on success.
        val expected = mapOf("nickName" to "小\"明", "gender" to "男", "imageUrl" to "http://q/100",
                "openId" to "O1", "errorCode" to "0", "errorMsg" to "")
        assertEquals(expected, awaitPageUser())

        clearPage() // the saved session is restored: no QQ login, the user info comes straight
        js { qqLogin() }
        assertEquals(expected, awaitPageUser())
        // No second login request is started when the saved session is reused.
        assertNull(shadowOf(h5).nextStartedActivityForResult)
    }

    @Test
    fun qqLoginWithAnExpiredSessionLogsInAgainAndWithoutUserInfoGivesErrorCode2() {
        // TIM counts as a QQ client here.
        install(Tencent.TIM_PACKAGE)
        js { qqLogin() }
        // With expires_in 0 and no user object, the page gets no call.
        answerFromQq(Activity.RESULT_OK, """{"access_token":"T2","expires_in":"0","openid":"O2"}""")
        TestSupport.waitUntil { true }
        assertNull(pageUser())
        // answerFromQq asserts a new REQUEST_LOGIN, so the expired session is not reused.
        js { qqLogin() }
        answerFromQq(Activity.RESULT_OK, """{"access_token":"T3","expires_in":"7776000","openid":"O3"}""")
        // A fresh session without user info gives errorCode 2.
        assertEquals("2", awaitPageUser()["errorCode"])
    }
}
