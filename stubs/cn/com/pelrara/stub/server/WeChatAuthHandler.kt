// Stand-in for the WeChat sign-in server (api.weixin.qq.com, AppConfig's "wxServer" domain), which
// cannot be had here: answers the two calls ApiService makes, on CityServer's port.
package cn.com.pelrara.stub.server

import com.google.gson.Gson
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * - `GET /sns/oauth2/access_token?appid=&secret=&code=&grant_type=authorization_code`: trades a
 *   sign-in code (any 1..128 letters, digits, '_' or '-', as the WeChat app hands to
 *   WXEntryActivity) for `{"access_token","expires_in":7200,"refresh_token","openid","scope","unionid"}`.
 *   The openid and unionid are derived from app id and code, so the same code always means the
 *   same user. Refusals are `{"errcode":..,"errmsg":..}`: a missing or malformed code 40029
 *   "invalid code", a code traded before 40163, an empty or unknown app id 40013, a wrong secret
 *   40125, another grant_type 40002.
 * - `GET /sns/userinfo?access_token=&openid=`: for a token it issued (and not expired) and its
 *   openid: `{"openid","nickname","sex","language","city","province","country","headimgurl","privilege":[],"unionid"}`;
 *   otherwise 40001 (invalid access_token) or 40003 (invalid openid). headimgurl points at
 *   `<base>wx/headimg.png`, a static file of CityServer.
 *
 * [apps]: app id → secret accepted; when empty, any non-empty app id with any secret.
 */
internal class WeChatAuthHandler(private val apps: Map<String, String>, private val baseUrl: () -> String) {

    private class Grant(val appId: String, val openId: String, val unionId: String, val expiresAt: Long)

    private val gson = Gson()
    private val usedCodes = ConcurrentHashMap.newKeySet<String>()
    private val tokens = ConcurrentHashMap<String, Grant>()

    fun handle(path: String, query: Map<String, String>): CityServer.Reply = when (path) {
        "/sns/oauth2/access_token" -> accessToken(query)
        "/sns/userinfo" -> userInfo(query)
        else -> error(40066, "invalid url")
    }

    private fun accessToken(q: Map<String, String>): CityServer.Reply {
        val appId = q["appid"].orEmpty()
        val code = q["code"].orEmpty()
        if (appId.isEmpty() || (apps.isNotEmpty() && appId !in apps)) return error(40013, "invalid appid")
        if (apps.isNotEmpty() && apps[appId] != q["secret"]) return error(40125, "invalid appsecret")
        if (q["grant_type"] != "authorization_code") return error(40002, "invalid grant_type")
        if (!code.matches(Regex("[A-Za-z0-9_-]{1,128}"))) return error(40029, "invalid code")
        if (!usedCodes.add("$appId:$code")) return error(40163, "code been used")
        val token = hash("token:$appId:$code")
        val grant = Grant(appId, "o" + hash("openid:$appId:$code").take(27), "u" + hash("unionid:$code").take(27),
                System.currentTimeMillis() + EXPIRES_IN * 1000L)
        tokens[token] = grant
        return json(mapOf(
                "access_token" to token,
                "expires_in" to EXPIRES_IN,
                "refresh_token" to hash("refresh:$token"),
                "openid" to grant.openId,
                "scope" to "snsapi_userinfo",
                "unionid" to grant.unionId))
    }

    private fun userInfo(q: Map<String, String>): CityServer.Reply {
        val grant = tokens[q["access_token"].orEmpty()]
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            return error(40001, "invalid credential, access_token is invalid or not latest")
        }
        if (q["openid"] != grant.openId) return error(40003, "invalid openid")
        return json(mapOf(
                "openid" to grant.openId,
                "nickname" to "微信用户" + grant.openId.takeLast(4),
                "sex" to (grant.openId.last().code % 2) + 1,
                "language" to "zh_CN",
                "city" to "",
                "province" to "",
                "country" to "CN",
                "headimgurl" to baseUrl() + "wx/headimg.png",
                "privilege" to emptyList<String>(),
                "unionid" to grant.unionId))
    }

    private fun error(code: Int, message: String) = json(mapOf("errcode" to code, "errmsg" to message))

    private fun json(value: Any) = CityServer.Reply(200, "application/json; charset=utf-8", gson.toJson(value))

    private fun hash(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it) }

    companion object {
        const val EXPIRES_IN = 7200
    }
}
