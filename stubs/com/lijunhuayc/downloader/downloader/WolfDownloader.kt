// Stand-in for the downloader itself (com.lijunhuayc.downloader; the library is not served by any
// registry): one HTTP download into a directory, resumed from a partial file, reporting on the main
// thread.
package com.lijunhuayc.downloader.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads [url] into [dir]/<the URL's last path segment> on a background thread. A file left
 * there by an earlier attempt is resumed with an HTTP Range request when the server allows it,
 * and started over when it does not.
 */
class WolfDownloader internal constructor(
        context: Context,
        private val url: String,
        private val dir: File,
        private val listener: DownloadProgressListener?
) {
    private val main = Handler(context.mainLooper ?: Looper.getMainLooper())
    private var history: HistoryCallback? = null

    /** The file the download is written to. */
    private val targetFile: File
        get() {
            val path = URL(url).path
            val name = path.substring(path.lastIndexOf('/') + 1).ifEmpty { "download" }
            return File(dir, name)
        }

    /** Sets the listener told about a partial file before the download starts. */
    fun readHistory(historyListener: HistoryCallback) {
        history = historyListener
    }

    /** Starts the download. */
    fun startDownload() {
        Thread({ download() }, "WolfDownloader").start()
    }

    private fun download() {
        var connection: HttpURLConnection? = null
        try {
            val file = targetFile
            dir.mkdirs()
            var existing = if (file.exists()) file.length() else 0L
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            if (existing > 0) connection.setRequestProperty("Range", "bytes=$existing-")
            val code = connection.responseCode
            if (code == 416 && existing > 0) {
                // The file on disk is already whole.
                post { history?.onReadHistory(existing.toInt(), existing.toInt()) }
                post { listener?.onDownloadTotalSize(existing.toInt()) }
                post { listener?.updateDownloadProgress(existing.toInt(), 100f, 0f) }
                post { listener?.onDownloadSuccess(file.absolutePath) }
                return
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw java.io.IOException("HTTP $code")
            }
            val append = code == HttpURLConnection.HTTP_PARTIAL
            if (!append) existing = 0
            val length = connection.contentLengthLong
            val total = if (length < 0) -1L else existing + length
            val readed = existing
            post { history?.onReadHistory(readed.toInt(), if (readed > 0) total.toInt() else 0) }
            post { listener?.onDownloadTotalSize(total.toInt()) }

            var downloaded = existing
            var lastReport = SystemClock.uptimeMillis()
            var bytesSinceReport = 0L
            connection.inputStream.use { input ->
                FileOutputStream(file, append).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        downloaded += count
                        bytesSinceReport += count
                        val now = SystemClock.uptimeMillis()
                        if (now - lastReport >= REPORT_INTERVAL_MS) {
                            report(downloaded, total, bytesSinceReport, now - lastReport)
                            lastReport = now
                            bytesSinceReport = 0
                        }
                    }
                }
            }
            report(downloaded, if (total < 0) downloaded else total, bytesSinceReport, SystemClock.uptimeMillis() - lastReport)
            post { listener?.onDownloadSuccess(file.absolutePath) }
        } catch (e: Exception) {
            post { listener?.onDownloadFailed() }
        } finally {
            connection?.disconnect()
        }
    }

    private fun report(downloaded: Long, total: Long, bytes: Long, elapsedMs: Long) {
        val progress = if (total > 0) downloaded * 100f / total else 0f
        val rate = if (elapsedMs > 0) bytes / 1024f * 1000f / elapsedMs else 0f
        post { listener?.updateDownloadProgress(downloaded.toInt(), progress, rate) }
    }

    private fun post(action: () -> Unit) {
        main.post(action)
    }

    companion object {
        private const val REPORT_INTERVAL_MS = 500L
    }
}
