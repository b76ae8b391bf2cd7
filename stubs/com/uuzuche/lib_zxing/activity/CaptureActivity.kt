// Stand-in for lib_zxing's CaptureActivity (lib_zxing is not served by any registry), and a
// stand-in for a device: there is no camera to scan with here, so it decodes a QR code (or any
// barcode zxing core reads) from an image instead. The image is the Intent's data Uri when the
// starter gives one; otherwise the user picks one (ACTION_GET_CONTENT image/*). Without an image
// it finishes with RESULT_CANCELED.
package com.uuzuche.lib_zxing.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Finishes with RESULT_OK and [CodeUtils.RESULT_TYPE] = [CodeUtils.RESULT_SUCCESS] plus
 * [CodeUtils.RESULT_STRING] when the image holds a code, [CodeUtils.RESULT_FAILED] when it does not.
 */
class CaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val image = intent.data
        if (image != null) {
            finishWith(image)
        } else {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(pick, REQUEST_IMAGE)
            } catch (e: Exception) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_IMAGE) return
        val image = data?.data
        if (resultCode == Activity.RESULT_OK && image != null) {
            finishWith(image)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun finishWith(image: Uri) {
        val text = decode(image)
        val result = Intent()
        if (text != null) {
            result.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
            result.putExtra(CodeUtils.RESULT_STRING, text)
        } else {
            result.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
            result.putExtra(CodeUtils.RESULT_STRING, "")
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /** The text of the code in the image, or null when it can't be read or holds none. */
    private fun decode(image: Uri): String? {
        val bitmap: Bitmap = try {
            contentResolver.openInputStream(image)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val REQUEST_IMAGE = 1
    }
}
