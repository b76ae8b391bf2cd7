// Stand-in for PhotoPicker's picker screen (me.iwf.photopicker, not served by any registry): a grid
// of the device's images (MediaStore.Images), built in code, where the user ticks photos, and a
// camera button; it returns the picked file paths.
package me.iwf.photopicker

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import java.io.File

/**
 * Lists image files, newest first (GIFs only when asked for). A tap ticks or unticks a photo, up to
 * the maximum count; a long press opens the preview when enabled. "完成" returns RESULT_OK with the
 * ticked paths in [PhotoPicker.KEY_SELECTED_PHOTOS]; "拍照" takes a photo with the camera app and
 * returns just that one.
 */
class PhotoPickerActivity : Activity() {

    /**
     * Builds its screen in code from the starter's extras and fills the photos list once from
     * MediaStore. The ticked paths live in selected: toggle changes it and the title, and the
     * adapter reads it to set each cell's tick box. For the camera, an empty MediaStore entry is
     * inserted first and its Uri is kept in cameraUri, which is saved in the instance state so it
     * survives the activity being recreated while the camera app runs. onActivityResult then
     * finishes with that entry's file path, or deletes the entry when the shot was cancelled or no
     * path is found, as takePhoto does when no camera app can be started.
     */
    private val photos = ArrayList<String>()
    private val selected = ArrayList<String>()
    private var maxCount = 9
    private var cameraUri: Uri? = null
    private lateinit var titleView: TextView
    private lateinit var adapter: PhotoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9)
        val showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, false)
        val showGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false)
        val previewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, false)
        cameraUri = savedInstanceState?.getParcelable(STATE_CAMERA_URI)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        titleView = TextView(this)
        titleView.setPadding(24, 0, 0, 0)
        bar.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (showCamera) {
            val camera = Button(this)
            camera.text = "拍照"
            camera.setOnClickListener { takePhoto() }
            bar.addView(camera)
        }
        val done = Button(this)
        done.text = "完成"
        done.setOnClickListener { finishWith(selected) }
        bar.addView(done)
        root.addView(bar)

        photos.addAll(queryImages(showGif))
        adapter = PhotoAdapter()
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = adapter
        grid.setOnItemClickListener { _, _, position, _ -> toggle(photos[position]) }
        grid.setOnItemLongClickListener { _, _, position, _ ->
            if (previewEnabled) {
                PhotoPreview.builder().setPhotos(ArrayList(photos)).setCurrentItem(position)
                        .setShowDeleteButton(false).start(this)
            }
            previewEnabled
        }
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        updateTitle()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CAMERA_URI, cameraUri)
    }

    private fun queryImages(showGif: Boolean): List<String> {
        val result = ArrayList<String>()
        val selection = if (showGif) null else MediaStore.Images.Media.MIME_TYPE + "!=?"
        val args = if (showGif) null else arrayOf("image/gif")
        try {
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media.DATA), selection, args,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(0)
                    if (path != null && File(path).exists()) result.add(path)
                }
            }
        } catch (e: SecurityException) {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show()
        }
        return result
    }

    private fun toggle(path: String) {
        if (selected.remove(path)) {
            adapter.notifyDataSetChanged()
        } else if (selected.size >= maxCount) {
            Toast.makeText(this, "最多只能选择${maxCount}张", Toast.LENGTH_SHORT).show()
        } else {
            selected.add(path)
            adapter.notifyDataSetChanged()
        }
        updateTitle()
    }

    private fun updateTitle() {
        titleView.text = "已选 ${selected.size}/$maxCount"
    }

    private fun takePhoto() {
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        if (uri == null) {
            Toast.makeText(this, "无法创建照片文件", Toast.LENGTH_SHORT).show()
            return
        }
        cameraUri = uri
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CAMERA)
        } catch (e: Exception) {
            contentResolver.delete(uri, null, null)
            cameraUri = null
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        val uri = cameraUri ?: return
        cameraUri = null
        val path = if (resultCode == Activity.RESULT_OK) pathOf(uri) else null
        if (path != null) {
            finishWith(arrayListOf(path))
        } else {
            contentResolver.delete(uri, null, null)
        }
    }

    private fun pathOf(uri: Uri): String? =
            contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }

    private fun finishWith(paths: List<String>) {
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, ArrayList(paths)))
        finish()
    }

    /** Square grid cells: the photo with a tick box in its corner. */
    private inner class PhotoAdapter : BaseAdapter() {
        override fun getCount() = photos.size
        override fun getItem(position: Int) = photos[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val cell = convertView as? SquareCell ?: SquareCell(this@PhotoPickerActivity)
            val path = photos[position]
            Glide.with(this@PhotoPickerActivity).load(File(path)).into(cell.image)
            cell.check.isChecked = selected.contains(path)
            return cell
        }
    }

    private class SquareCell(context: Context) : FrameLayout(context) {
        val image = ImageView(context)
        val check = CheckBox(context)

        init {
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            check.isClickable = false
            check.isFocusable = false
            addView(check, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val STATE_CAMERA_URI = "cameraUri"
    }
}
