// Stand-in for the MVPArms framework (not served by any registry): AppModule's Gson hook.
package com.jess.arms.di.module

import android.content.Context
import com.google.gson.GsonBuilder

object AppModule {
    /** Lets the app adjust the framework's Gson builder. */
    interface GsonConfiguration {
        fun configGson(context: Context, builder: GsonBuilder)
    }
}
