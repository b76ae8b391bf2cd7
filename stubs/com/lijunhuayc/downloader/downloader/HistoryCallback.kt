// Stand-in for the downloader's history listener (com.lijunhuayc.downloader; the library is not
// served by any registry).
package com.lijunhuayc.downloader.downloader

/** Told, before a download starts, what an earlier attempt left on disk. */
interface HistoryCallback {
    /** Bytes already on disk and the whole file's size (0, 0 when nothing is left). */
    fun onReadHistory(readedSize: Int, totalSize: Int)
}
