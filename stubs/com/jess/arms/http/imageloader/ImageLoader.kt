// Stand-in for the MVPArms framework (not served by any registry): ImageLoader and its strategy.
package com.jess.arms.http.imageloader

import android.content.Context
import android.widget.ImageView

/** What to load and where to show it. */
open class ImageConfig(val url: String?, val imageView: ImageView?)

/** Does the actual image loading for [ImageLoader]. */
interface BaseImageLoaderStrategy<T : ImageConfig> {
    fun loadImage(context: Context, config: T)
}

/** Loads images through the strategy set in the global configuration. */
class ImageLoader(private val strategy: BaseImageLoaderStrategy<*>?) {
    fun <T : ImageConfig> loadImage(context: Context, config: T) {
        @Suppress("UNCHECKED_CAST")
        (checkNotNull(strategy) { "no image loader strategy set" } as BaseImageLoaderStrategy<T>).loadImage(context, config)
    }
}
