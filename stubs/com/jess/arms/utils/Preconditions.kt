// Stand-in for the MVPArms framework (not served by any registry): Preconditions.
package com.jess.arms.utils

object Preconditions {
    /** Returns [reference], or throws NullPointerException when it is null. */
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T = reference ?: throw NullPointerException()
}
