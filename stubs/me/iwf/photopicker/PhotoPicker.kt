// Stand-in for PhotoPicker's entry point (me.iwf.photopicker, not served by any registry).
package me.iwf.photopicker

import android.app.Activity
import android.content.Intent

/**
 * Starts [PhotoPickerActivity] for result with [REQUEST_CODE]; the result's
 * [KEY_SELECTED_PHOTOS] extra is the list of picked file paths.
 */
object PhotoPicker {
    const val REQUEST_CODE = 233
    const val KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS"
    internal const val EXTRA_MAX_COUNT = "MAX_COUNT"
    internal const val EXTRA_SHOW_CAMERA = "SHOW_CAMERA"
    internal const val EXTRA_SHOW_GIF = "SHOW_GIF"
    internal const val EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED"

    @JvmStatic
    fun builder() = Builder()

    /** Picker options: how many photos, whether to offer the camera, GIFs and a preview. */
    class Builder {
        private var maxCount = 9
        private var showCamera = false
        private var showGif = false
        private var previewEnabled = false

        /** At most [photoCount] photos can be picked. */
        fun setPhotoCount(photoCount: Int): Builder {
            maxCount = photoCount
            return this
        }

        /** Whether GIF images are listed. */
        fun setShowGif(showGif: Boolean): Builder {
            this.showGif = showGif
            return this
        }

        /** Whether a long press on a photo opens it in [PhotoPreview]. */
        fun setPreviewEnabled(previewEnabled: Boolean): Builder {
            this.previewEnabled = previewEnabled
            return this
        }

        /** Whether a button to take a new photo with the camera is offered. */
        fun setShowCamera(showCamera: Boolean): Builder {
            this.showCamera = showCamera
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, PhotoPickerActivity::class.java)
                    .putExtra(EXTRA_MAX_COUNT, maxCount)
                    .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                    .putExtra(EXTRA_SHOW_GIF, showGif)
                    .putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
