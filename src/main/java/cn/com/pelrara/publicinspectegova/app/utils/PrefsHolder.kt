/*
 * Wraps one private SharedPreferences file, named by prefsName, for string and boolean values.
 * Every call fetches the file again from the given context, so any Context works and nothing is
 * cached here.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.content.Context

class PrefsHolder {

    companion object {
        private var prefsName = "publicinspect"

        fun putString(context: Context, key: String, value: String): Boolean {
            val editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .edit()
            editor.putString(key, value)
            // commit writes synchronously and returns whether the write reached storage, which the
            // caller receives.
            return editor.commit()
        }

        fun getString(context: Context, key: String, defaultValue: String): String? {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue)
        }

        fun putBoolean(context: Context, key: String, value: Boolean): Boolean {
            val editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .edit()
            editor.putBoolean(key, value)
            return editor.commit()
        }

        /**
         * value is the default that is returned when key is absent.
         */
        fun getBoolean(context: Context, key: String, value: Boolean): Boolean {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key,
                    value)
        }

        fun remove(context: Context, key: String) {
            val editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .edit()
            editor.remove(key)
            // Unlike the put methods, apply writes in the background and gives no result.
            editor.apply()
        }
    }
}
