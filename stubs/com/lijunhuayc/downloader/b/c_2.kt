// Stand-in for the downloader's builder (com.lijunhuayc.downloader.b.c_2; the library is not
// served by any registry).
package com.lijunhuayc.downloader.b

import android.content.Context
import java.io.File

/**
 * Builds a [Downloader]: thread count, URL, target directory, listener, then the context.
 * The thread count is kept but not used: the stand-in downloads over one connection.
 */
class c_2 {
    private var threadCount = 1
    private var url: String? = null
    private var dir: File? = null
    private var listener: a_2? = null

    fun a(threadCount: Int): c_2 {
        this.threadCount = threadCount
        return this
    }

    fun a(url: String): c_2 {
        this.url = url
        return this
    }

    fun a(dir: File): c_2 {
        this.dir = dir
        return this
    }

    fun a(listener: a_2): c_2 {
        this.listener = listener
        return this
    }

    fun a(context: Context): Downloader =
            Downloader(context, requireNotNull(url) { "no url" }, requireNotNull(dir) { "no dir" }, listener)
}
