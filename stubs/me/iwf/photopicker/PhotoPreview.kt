// Stand-in for PhotoPicker's preview entry point (me.iwf.photopicker, not served by any registry).
package me.iwf.photopicker

import android.app.Activity
import android.content.Intent

/**
 * Starts [PhotoPagerActivity] for result with [REQUEST_CODE] showing the photos (paths or URLs)
 * from the current one on. With the delete button shown, the result (RESULT_OK) carries the photos
 * left in [PhotoPicker.KEY_SELECTED_PHOTOS].
 */
object PhotoPreview {
    const val REQUEST_CODE = 666
    internal const val EXTRA_PHOTOS = "PHOTOS"
    internal const val EXTRA_CURRENT_ITEM = "CURRENT_ITEM"
    internal const val EXTRA_SHOW_DELETE = "SHOW_DELETE"

    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private var photos = ArrayList<String>()
        private var currentItem = 0
        private var showDeleteButton = true

        fun setPhotos(photos: ArrayList<String>): Builder {
            this.photos = photos
            return this
        }

        fun setCurrentItem(currentItem: Int): Builder {
            this.currentItem = currentItem
            return this
        }

        fun setShowDeleteButton(showDeleteButton: Boolean): Builder {
            this.showDeleteButton = showDeleteButton
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, PhotoPagerActivity::class.java)
                    .putStringArrayListExtra(EXTRA_PHOTOS, photos)
                    .putExtra(EXTRA_CURRENT_ITEM, currentItem)
                    .putExtra(EXTRA_SHOW_DELETE, showDeleteButton)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
