/*
 * Helpers for the H5 web view: media pickers and camera capture, sharing a web page to WeChat, and
 * small string and identity utilities. Picker and capture results come back to the calling
 * activity's onActivityResult under request codes defined on H5WebViewActivity. shareWebpage
 * parses a JSON share description, fetches a thumbnail, packs it into a WXMediaMessage and sends
 * it through the shared WXapi instance. It relies on toPngBytes and makeTransactionId to build the
 * request.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import timber.log.Timber
import cn.com.pelrara.publicinspectegova.PublicApp
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.mvp.model.bean.ShareBean
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.HashMap
import java.util.UUID

fun pickMusic(activity: Activity) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    // setClass makes the intent explicit, so it opens FileMusicPickerActivity directly; the
    // GET_CONTENT action only travels along as data.
    intent.setClass(activity, FileMusicPickerActivity::class.java)
    activity.startActivityForResult(intent, H5WebViewActivity.requestAudioAdd)
}

fun recordVideo(activity: Activity) {
    // The duration limit is in seconds (30 s) and the size limit is in bytes: 10 * 1024 * 1024 =
    // 10,485,760, about 10 MB.
    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
            .putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1024 * 1024L)
    activity.startActivityForResult(intent, H5WebViewActivity.requestVideo)
}

fun pickVideo(activity: Activity) {
    // In debug mode the picker is never shown and no result arrives.
    if(AppConfig.isDebugMode){
        return
    }

    try {
        var intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "video/*"
        // The chooser lets the user pick any app that can return video; a failure to start it is
        // only logged.
        activity.startActivityForResult(Intent.createChooser(intent, "Add Video"),
                H5WebViewActivity.requestVideoAdd)

    } catch (e: Exception) {
        Timber.e(e.toString())
    }

}

/**
 * Side length in pixels of the square thumbnail sent with the share.
 */
private var thumbSize = 150
/**
 * 网页分享公共方法
 *
 * @param stringObj 分享内容的JSON字符串
 * @param scene     分享场景值id
 */
fun shareWebpage(
        stringObj: String,
        scene: Int,
        context: Context
) {

    // Empty JSON gives no bean, and so nothing to share.
    val shareBean = Gson().fromJson<ShareBean>(stringObj, ShareBean::class.java) ?: return
    var bitmap: Bitmap
    if (shareBean.picPath.isNotEmpty()) {
        try {
            // get() blocks until the image loads, so this must run off the main thread; any load
            // failure falls back to the launcher icon.
            // Kept out of Glide's memory cache: recycled below, a cached one would come back recycled.
            bitmap = Glide.with(context).asBitmap().load(shareBean.picPath).apply(RequestOptions.skipMemoryCacheOf(true)).into(150, 150).get()
        } catch (e: Exception) {
            Timber.e(e)
            bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        }
    } else {
        bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
    }
    //初始化WXWebpageObject，填写url

    val webpage = WXWebpageObject()
    webpage.webpageUrl = shareBean.url

    //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
    val msg = WXMediaMessage(webpage)
    msg.title = shareBean.title
    msg.description = shareBean.description
    val thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true)
    // Already thumbSize square, the same object comes back: toPngBytes recycles it.
    if (thumbBmp != bitmap) bitmap.recycle()
    msg.thumbData = toPngBytes(thumbBmp, true)

    //构造一个Req
    val req = SendMessageToWX.Req()
    // The transaction tags the request: for example, "webpage" plus a clock reading of 1234 gives
    // "webpage1234".
    req.transaction = makeTransactionId("webpage")
    req.message = msg
    // scene selects the WeChat destination as the SDK defines it; PublicApp.WXapi must already be
    // set before the send below, or the !! throws.
    req.scene = scene

    //调用api接口发送数据到微信
    PublicApp.WXapi!!.sendReq(req)
}

private fun toPngBytes(bmp: Bitmap, recycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect; the bitmap is recycled only
    // after compress has copied its pixels into the stream.
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (recycle) {
        bmp.recycle()
    }
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}

/**
 * transaction字段用于唯一标识一个请求
 */
private fun makeTransactionId(type: String?): String {
    // A null type gives bare milliseconds; two calls with the same type in the same millisecond
    // produce equal ids.
    return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
}

/**
 * hashmap转化成json格式
 */
fun HashMap<String, Any>.toJson(): String {
    // Each value is turned into a string and quoted, so a map of n=1 becomes {"n":"1"} and a null
    // value becomes "null". Entry order follows HashMap iteration, and the length > 1 check puts a
    // comma before every entry except the first.
    val json = StringBuffer("{")
    for (key in keys) {
        if (json.length > 1) json.append(",")
        json.append("\"$key\":" + JSONObject.quote(this[key].toString()))
    }

    json.append("}")
    return json.toString()
}

/**
 * 得到全局唯一UUID
 */
@SuppressLint("MissingPermission")
fun Context.getUniqueId(): String {
    var uniqueId: String

    try {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The "" + prefix turns a null id into the text "null", so the hashing below never
        // receives null.
        val tmDevice = "" + tm.deviceId
        val tmSerial = "" + tm.simSerialNumber
        val androidId = "" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        // The Android ID hash fills the high 64 bits. The low 64 bits combine the device id hash,
        // shifted into the upper half, with the SIM serial hash, so the same inputs give the same
        // UUID on each call.
        uniqueId = UUID(androidId.hashCode().toLong(), tmDevice.hashCode().toLong() shl 32 or tmSerial.hashCode().toLong()).toString()

        Timber.i("--getMyUUID tmDevice=$tmDevice,tmSerial=$tmSerial,androidId=$androidId,uniqueId=$uniqueId")
    } catch (e: Exception) {
        // Any failure, such as a missing telephony service or permission, falls back to a random
        // UUID that differs on every call.
        uniqueId = UUID.randomUUID().toString()
    }

    Timber.i("--getMyUUID uniqueId=$uniqueId")
    return uniqueId

}
