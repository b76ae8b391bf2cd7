// Stand-in for the downloader's listener (com.lijunhuayc.downloader.b.a_2; the library is not
// served by any registry).
package com.lijunhuayc.downloader.b

/** What a [Downloader] reports, always on the main thread. */
interface a_2 {
    /** The size of the whole file in bytes (-1 when the server does not say). */
    fun a(totalSize: Int)

    /** Bytes on disk so far, progress in percent (0-100) and the current rate in KB/s. */
    fun a(downloadedSize: Int, progress: Float, rate: Float)

    /** Done: the absolute path of the downloaded file. */
    fun a(resultPath: String?)

    /** The download failed. */
    fun b()

    /** The download was paused. */
    fun c()

    /** The download was stopped. */
    fun a()
}
