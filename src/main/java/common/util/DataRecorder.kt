/*
 * Keeps the latest raw string passed to record, visible across threads through @Volatile, and logs
 * each one under a debug tag.
 */
package common.util

import android.util.Log

/**
 * 记录服务器返回的原始数据（解析之前），解析失败时仍可取到最后一次记录的内容
 */
object DataRecorder {

    private const val TAG = "DataRecorder"

    /**
     * 最后一次记录的原始数据，尚未记录时为 null
     */
    @Volatile
    var lastRecord: String? = null
        private set

    fun record(dataList: String?) {
        lastRecord = dataList
        Log.d(TAG, "record: $dataList")
    }
}
