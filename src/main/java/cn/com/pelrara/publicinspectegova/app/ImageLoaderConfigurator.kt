package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import com.bumptech.glide.Glide
import com.jess.arms.http.imageloader.BaseImageLoaderStrategy
import com.jess.arms.http.imageloader.glide.ImageConfigImpl

/**
 * 图片加载：用 Glide 把 url 加载到 ImageView
 */
internal object ImageLoaderConfigurator : BaseImageLoaderStrategy<ImageConfigImpl> {
    override fun loadImage(context: Context, config: ImageConfigImpl) {
        Glide.with(context).load(config.url).into(config.imageView!!)
    }
}
