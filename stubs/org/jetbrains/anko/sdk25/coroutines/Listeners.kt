// Stand-in for Anko's View.onClick (org.jetbrains.anko.sdk25.coroutines, not served by any
// registry). No coroutines library is on the class path, so the handler runs right in the click.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/** Runs [handler] with the clicked view on every click. */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
