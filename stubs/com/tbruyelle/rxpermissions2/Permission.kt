// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, not served by any registry).
package com.tbruyelle.rxpermissions2

/** The outcome for one runtime permission. */
data class Permission(
        val name: String,
        val granted: Boolean,
        val shouldShowRequestPermissionRationale: Boolean = false
)
