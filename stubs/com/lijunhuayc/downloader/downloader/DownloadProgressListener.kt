// Stand-in for the downloader's listener (com.lijunhuayc.downloader; the library is not served by
// any registry).
package com.lijunhuayc.downloader.downloader

/** What a [WolfDownloader] reports, always on the main thread. */
interface DownloadProgressListener {
    /** The size of the whole file in bytes (-1 when the server does not say). */
    fun onDownloadTotalSize(totalSize: Int)

    /** Bytes on disk so far, progress in percent (0-100) and the current rate in KB/s. */
    fun updateDownloadProgress(downloadedSize: Int, progress: Float, rate: Float)

    /** Done: the absolute path of the downloaded file. */
    fun onDownloadSuccess(resultPath: String?)

    /** The download failed. */
    fun onDownloadFailed()

    /** The download was paused. */
    fun onPauseDownload()

    /** The download was stopped. */
    fun onStopDownload()
}
