// Stand-in for the MVPArms framework (not served by any registry): the Glide image config.
package com.jess.arms.http.imageloader.glide

import android.widget.ImageView
import com.jess.arms.http.imageloader.ImageConfig

/** Image config for the Glide strategy, made with [builder]. */
class ImageConfigImpl private constructor(url: String?, imageView: ImageView?) : ImageConfig(url, imageView) {

    class Builder {
        private var url: String? = null
        private var imageView: ImageView? = null

        fun url(url: String?) = apply { this.url = url }

        fun imageView(imageView: ImageView?) = apply { this.imageView = imageView }

        fun build() = ImageConfigImpl(url, imageView)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
