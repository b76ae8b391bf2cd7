// Stand-in for Anko's startActivity (org.jetbrains.anko, not served by any registry).
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Starts activity [T] with the pairs as Intent extras (name to value).
 */
inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    fillIntentArguments(intent, params)
    startActivity(intent)
}

/**
 * Puts each pair in [intent] as an extra of the value's own type. Throws IllegalArgumentException
 * for a value that an Intent can't carry.
 */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((name, value) in params) {
        when (value) {
            null -> intent.putExtra(name, null as Serializable?)
            is Int -> intent.putExtra(name, value)
            is Long -> intent.putExtra(name, value)
            is Boolean -> intent.putExtra(name, value)
            is Float -> intent.putExtra(name, value)
            is Double -> intent.putExtra(name, value)
            is Short -> intent.putExtra(name, value)
            is Byte -> intent.putExtra(name, value)
            is Char -> intent.putExtra(name, value)
            is String -> intent.putExtra(name, value)
            is CharSequence -> intent.putExtra(name, value)
            is Bundle -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            is Serializable -> intent.putExtra(name, value)
            else -> throw IllegalArgumentException("Intent extra $name has wrong type ${value.javaClass.name}")
        }
    }
}
