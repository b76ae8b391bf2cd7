// Stand-in for the downloader's builder (com.lijunhuayc.downloader; the library is not served by
// any registry).
package com.lijunhuayc.downloader.downloader

import android.content.Context
import java.io.File

/**
 * Builds a [WolfDownloader]: thread count, URL, target directory, listener, then the context.
 * The thread count is kept but not used: the stand-in downloads over one connection.
 */
class DownloaderConfig {
    private var threadCount = 1
    private var url: String? = null
    private var dir: File? = null
    private var listener: DownloadProgressListener? = null

    fun setThreadNum(threadCount: Int): DownloaderConfig {
        this.threadCount = threadCount
        return this
    }

    fun setDownloadUrl(url: String): DownloaderConfig {
        this.url = url
        return this
    }

    fun setSaveDir(dir: File): DownloaderConfig {
        this.dir = dir
        return this
    }

    fun setDownloadListener(listener: DownloadProgressListener): DownloaderConfig {
        this.listener = listener
        return this
    }

    fun buildWolf(context: Context): WolfDownloader =
            WolfDownloader(context, requireNotNull(url) { "no url" }, requireNotNull(dir) { "no dir" }, listener)
}
