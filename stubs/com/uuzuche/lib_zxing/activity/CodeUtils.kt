// Stand-in for lib_zxing's CodeUtils constants (lib_zxing is not served by any registry): the keys
// and values of the result CaptureActivity hands back.
package com.uuzuche.lib_zxing.activity

/** Result extras of [CaptureActivity]. */
object CodeUtils {
    /** Int extra: [RESULT_SUCCESS] or [RESULT_FAILED]. */
    const val RESULT_TYPE = "result_type"
    /** String extra: the decoded text (on success). */
    const val RESULT_STRING = "result_string"
    const val RESULT_SUCCESS = 1
    const val RESULT_FAILED = 2
}
