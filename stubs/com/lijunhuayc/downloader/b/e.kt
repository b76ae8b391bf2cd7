// Stand-in for the downloader's history listener (com.lijunhuayc.downloader.b.e; the library is
// not served by any registry).
package com.lijunhuayc.downloader.b

/** Told, before a download starts, what an earlier attempt left on disk. */
interface e {
    /** Bytes already on disk and the whole file's size (0, 0 when nothing is left). */
    fun a(readedSize: Int, totalSize: Int)
}
