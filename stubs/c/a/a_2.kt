// Stand-in for the app's obfuscated logger c.a.a_2 (a "Logger"-style library not served by any
// registry): static-style calls that write to android.util.Log.
package c.a

import android.util.Log

/**
 * Logger. `a` writes debug lines (or an error with the stack trace for a Throwable) and returns the
 * logger so that a tagged line can follow; `b` writes info lines, under the given tag when there is
 * one; `c` writes verbose lines; `d` writes error lines. The default tag is [TAG].
 */
object a_2 {
    const val TAG = "Logger"

    @JvmStatic
    fun a(message: String?): a_2 {
        Log.d(TAG, message.toString())
        return this
    }

    @JvmStatic
    fun a(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun b(message: String?) {
        Log.i(TAG, message.toString())
    }

    @JvmStatic
    fun b(tag: String?, message: String?) {
        Log.i(tag ?: TAG, message.toString())
    }

    @JvmStatic
    fun c(message: String?) {
        Log.v(TAG, message.toString())
    }

    @JvmStatic
    fun d(message: String?) {
        Log.e(TAG, message.toString())
    }
}
