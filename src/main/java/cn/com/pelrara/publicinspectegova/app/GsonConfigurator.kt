package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import com.google.gson.GsonBuilder
import com.jess.arms.di.module.AppModule

/**
 * gson 配置：支持复杂的 Map key
 */
internal object GsonConfigurator : AppModule.GsonConfiguration {
    override fun configGson(context: Context, builder: GsonBuilder) {
        builder.enableComplexMapKeySerialization()
    }
}
