// Stand-in for PhotoPicker's preview screen (me.iwf.photopicker, not served by any registry): the
// photos (file paths or URLs) in a ViewPager built in code, each loaded with Glide.
package me.iwf.photopicker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Shows the photos from the current one on, with "n/total" on top. With the delete button shown,
 * the button removes the photo on screen and going back returns RESULT_OK with the photos left
 * (an empty list finishes at once).
 */
class PhotoPagerActivity : Activity() {

    private val photos = ArrayList<String>()
    private var deleted = false
    private lateinit var pager: ViewPager
    private lateinit var indicator: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photos.addAll(intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS).orEmpty())
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        pager = ViewPager(this)
        pager.adapter = PhotoPagerAdapter()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateIndicator()
        })
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        indicator = TextView(this)
        indicator.setTextColor(Color.WHITE)
        indicator.setPadding(0, 24, 0, 0)
        root.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        if (intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true)) {
            val delete = Button(this)
            delete.text = "删除"
            delete.setOnClickListener { deleteCurrent() }
            root.addView(delete, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        setContentView(root)
        pager.currentItem = intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0).coerceIn(0, maxOf(photos.size - 1, 0))
        updateIndicator()
    }

    private fun updateIndicator() {
        indicator.text = if (photos.isEmpty()) "" else "${pager.currentItem + 1}/${photos.size}"
    }

    private fun deleteCurrent() {
        if (photos.isEmpty()) return
        photos.removeAt(pager.currentItem)
        deleted = true
        pager.adapter?.notifyDataSetChanged()
        if (photos.isEmpty()) finish() else updateIndicator()
    }

    override fun finish() {
        if (deleted) setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos))
        super.finish()
    }

    private inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount() = photos.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        // Pages are rebuilt after a delete, so positions always match the list.
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(this@PhotoPagerActivity).load(photos[position]).into(image)
            container.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
