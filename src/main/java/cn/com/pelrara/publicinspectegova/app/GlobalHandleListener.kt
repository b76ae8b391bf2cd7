package cn.com.pelrara.publicinspectegova.app

import android.os.Message
import timber.log.Timber
import com.jess.arms.integration.AppManager

/**
 * AppManager 未处理的消息：本应用没有自定义消息，仅记录
 */
internal object GlobalHandleListener : AppManager.HandleListener {
    override fun handleMessage(appManager: AppManager, message: Message) {
        Timber.i("未处理的消息: what = " + message.what)
    }
}
