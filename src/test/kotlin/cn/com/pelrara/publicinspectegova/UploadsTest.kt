/*
 * Robolectric tests of how the H5WebViewActivity page answers a web file input. Each test builds
 * the page through page, which sets the accept type, multiple and useFile flags on its JsBridge.
 * It then opens a chooser with an Input that records every answer, and either reads the
 * started-for-result request or taps an item in the bottom sheet dialog. Results go back through
 * receiveResult or returnTo, so the Input ends up with exactly the Uris the page would get. Audio
 * tests register MediaStoreFake under the "media" authority before any activity touches the media
 * store. Every activity built through build is torn down in destroy after each test.
 */
package cn.com.pelrara.publicinspectegova

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.AudioRecActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import me.iwf.photopicker.PhotoPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UploadsTest {

    /** The page's file input: records what the app answers it. */
    class Input<T> : ValueCallback<T> {
        /**
         * One entry per onReceiveValue call, nulls included, so single() asserts that the app
         * answered exactly once.
         */
        val answers = ArrayList<T?>()
        override fun onReceiveValue(value: T?) { answers.add(value) }
    }

    /** The device's media store ("media"), an in-memory audio table. */
    class MediaStoreFake : ContentProvider() {
        /**
         * A database created with a null path lives in memory, one per provider instance; tests
         * read it directly through media.db.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            // Columns are untyped, so SQLite keeps whatever values the app or the tests put in,
            // whether strings or numbers.
            execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, title_key, _display_name, _size, _data, mime_type, is_music, date_modified, duration)")
        }
        override fun onCreate() = true
        /**
         * The uri is ignored: every query, whatever its path, runs against the audio table with no
         * grouping.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("audio", p, s, a, null, null, o)
        override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "${db.insert("audio", null, values)}")
        override fun getType(uri: Uri) = null
        /**
         * Updates and deletes change nothing and report zero rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * Fixed chooser parameters: open one file, a single empty accept type, no capture; each test
     * varies the page through its JsBridge instead.
     */
    private val fileParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = null
    }
    /**
     * Controllers of every activity built in the current test, emptied of life by destroy in
     * pause, stop, destroy order.
     */
    private val built = ArrayList<ActivityController<out Activity>>()
    /**
     * The intent extra in which Android's permission request carries the requested names; tests
     * read it from the next started activity.
     */
    private val asked = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    @After
    fun destroy() = built.forEach { it.pause().stop().destroy() }

    /**
     * setup() takes the activity through create, start, resume and visible before the test touches
     * its views.
     */
    private fun <T : Activity> build(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().also { built.add(it) }.get()

    /**
     * Permissions are granted before the page is built; the JsBridge settings apply to chooser
     * calls made afterwards.
     */
    private fun page(accept: String, multiple: Boolean = false, useFile: Boolean = true): H5WebViewActivity {
        TestSupport.grantAll()
        TestSupport.freshEventBus()
        val h5 = build(H5WebViewActivity::class.java, Intent().putExtra("url", "http://127.0.0.1/city/110000"))
        h5.JsBridge().run { acceptType(accept); isMultiple(multiple); isUseFile(useFile) }
        return h5
    }

    /** A page's input answered from the sheet's item [tag]: the page, the input, the request made. */
    private fun fromSheet(accept: String, tag: Int) = page(accept).let { h5 ->
        val input = Input<Array<Uri>>().also { h5.chooseFile(it) }
        // The sheet exists only after chooseFile, so the tap must come second; the request read
        // next is consumed from the shadow's queue.
        tapSheet(tag)
        Triple(h5, input, shadowOf(h5).nextStartedActivityForResult)
    }

    /**
     * The default Input serves calls whose answer the test does not check.
     */
    private fun H5WebViewActivity.chooseFile(input: Input<Array<Uri>> = Input()) = webView.webChromeClient.onShowFileChooser(webView, input, fileParams)

    /**
     * Depth-first walk of the latest dialog's view tree, each parent before its children; only the
     * most recent dialog is searched.
     */
    private fun views(v: View = ShadowDialog.getLatestDialog().window!!.decorView): List<View> =
            listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Throws NoSuchElementException when no view carries the tag, failing the test.
     */
    private fun tapSheet(tag: Int) = views().first { it.tag == tag }.performClick()

    private fun tapText(text: String) = views().first { it is TextView && it.text == text }.performClick()

    /** Hands [activity]'s result back to [h5], as Android does for the request [h5] made. */
    private fun returnTo(h5: Activity, activity: Activity) =
            shadowOf(h5).receiveResult(activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)

    /**
     * Advances the main looper's clock by ms and runs tasks that come due; idleFor(0) runs only
     * tasks already due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun photos(vararg paths: String) = Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(*paths))

    @Test
    fun imageInputsOpenThePhotoPickerAndItsPhotosReachThePage() {
        val h5 = page("image/*")
        val multi = Input<Array<Uri>>()
        h5.chooseFile(multi)
        var picker = shadowOf(h5).nextStartedActivityForResult
        assertEquals(PhotoPicker.REQUEST_CODE, picker.requestCode)
        // Defaults (multiple false, useFile true) give a picker limited to one photo with no
        // camera.
        assertEquals(listOf(1, false), picker.intent.run { listOf(getIntExtra("MAX_COUNT", 0), getBooleanExtra("SHOW_CAMERA", true)) })
        shadowOf(h5).receiveResult(picker.intent, Activity.RESULT_OK, photos("/sdcard/a.jpg", "/sdcard/b.jpg"))
        assertEquals(listOf(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")), multi.answers.single()!!.toList())

        // the older single-file input, several allowed, no files: camera offered, first photo answered
        h5.JsBridge().run { isMultiple(true); isUseFile(false) }
        val single = Input<Uri>()
        h5.webView.webChromeClient.openFileChooser(single, "", "")
        picker = shadowOf(h5).nextStartedActivityForResult
        // Multiple allowed raises the limit to 9; useFile false turns the camera on.
        assertEquals(listOf(9, true), picker.intent.run { listOf(getIntExtra("MAX_COUNT", 0), getBooleanExtra("SHOW_CAMERA", false)) })
        shadowOf(h5).receiveResult(picker.intent, Activity.RESULT_OK, photos("/sdcard/c.jpg", "/sdcard/d.jpg"))
        // The single-Uri callback gets only the first of the two photos.
        assertEquals(listOf(Uri.parse("file:///sdcard/c.jpg")), single.answers)

        // a cancelled picker, and one that picked nothing: the page gets null
        for ((code, data) in listOf(Activity.RESULT_CANCELED to null, Activity.RESULT_OK to Intent())) {
            h5.chooseFile(multi)
            shadowOf(h5).receiveResult(shadowOf(h5).nextStartedActivityForResult.intent, code, data)
        }
        // drop(1) skips the photos answered above; both later rounds answer null.
        assertEquals(listOf(null, null), multi.answers.drop(1))
    }

    @Test
    fun otherInputsOpenTheSheetWithTheItemsAllowedAndCancelAnswersNull() {
        // With useFile false and image plus audio accepted, the sheet offers only the camera and
        // audio recording items.
        val h5 = page("image/*,audio/*", useFile = false)
        val (first, second, third) = List(3) { Input<Array<Uri>>() }
        h5.chooseFile(first)
        // Tags in tree order; views without a tag are dropped by mapNotNull.
        assertEquals(listOf(H5WebViewActivity.tagCamera, H5WebViewActivity.tagAudioRec), views().mapNotNull { it.tag })
        h5.chooseFile(second) // a new input answers the one still open with null
        tapText(h5.getString(R.string.btn_cancel))
        h5.chooseFile(third)
        ShadowDialog.getLatestDialog().cancel()
        // Runs the dialog's posted cancel and dismiss callbacks so the third input is answered
        // before the assertion.
        idleFor(0)
        assertEquals(List(3) { listOf(null) }, listOf(first.answers, second.answers, third.answers))
        h5.chooseFile()
        tapSheet(H5WebViewActivity.tagCamera)
        // The sheet's camera item opens the photo picker with the camera shown.
        assertEquals(true, shadowOf(h5).nextStartedActivityForResult.intent.getBooleanExtra("SHOW_CAMERA", false))
    }

    @Test
    fun recordingSavesAnMp3IntoTheMediaStoreAndItsUriReachesThePage() {
        val media = Robolectric.setupContentProvider(MediaStoreFake::class.java, "media")
        val (h5, input, request) = fromSheet("audio/*", H5WebViewActivity.tagAudioRec)
        assertEquals(H5WebViewActivity.requestAudio, request.requestCode)
        val needed = arrayOf("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
        // Denied after the request is made but before the recorder is built, so the recorder's
        // startup asks for both.
        shadowOf(TestSupport.app).denyPermissions(*needed)
        val rec = build(AudioRecActivity::class.java, request.intent)
        // Compared as sets, since the order of the requested names is not checked.
        assertEquals(needed.toSet(), shadowOf(rec).nextStartedActivity.getStringArrayExtra(asked)!!.toSet())

        rec.switchBtn.performClick()
        assertEquals(View.VISIBLE, rec.waveView.visibility)
        idleFor(3000)
        // Real time as well as looper time, for work the looper clock does not drive.
        Thread.sleep(300)
        rec.switchBtn.performClick()
        val file = File(AudioRecActivity.directory + rec.tvMediaName.text)
        assertEquals(Environment.DIRECTORY_MUSIC, file.parentFile.name)
        assertTrue(file.name, file.name.matches(Regex("\\d{14}\\.mp3")))
        val mp3 = file.readBytes() // starts with an MPEG audio frame
        // An MPEG audio frame begins with 11 set sync bits: 0xFF, then the top three bits of the
        // second byte.
        assertTrue(mp3.size > 100 && mp3[0] == 0xFF.toByte() && mp3[1].toInt() and 0xE0 == 0xE0)

        // Without media info for the file's data source ShadowMediaPlayer cannot prepare it; 3000
        // ms is the length it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        rec.switchBtn.performClick()
        assertEquals("00:02", rec.tvCountDown.text.toString())

        rec.saveBtn.performClick()
        returnTo(h5, rec)
        // The first row inserted into the fake gets id 1.
        assertEquals("content://media/external/audio/media/1", input.answers.single()!!.single().toString())
        media.db.rawQuery("SELECT title, _size, mime_type, duration FROM audio", null).use {
            it.moveToFirst()
            assertEquals(listOf(file.name, "${file.length()}", "audio/mpeg"), (0..2).map(it::getString))
            // The stored duration may run up to 100 ms past the 3000 ms length.
            assertTrue(it.getLong(3) in 3000..3100)
        }
    }

    @Test
    fun recordingStopsAtTenSecondsAndCancellingDeletesIt() {
        TestSupport.grantAll()
        val rec = build(AudioRecActivity::class.java, Intent(TestSupport.app, AudioRecActivity::class.java))
        rec.switchBtn.performClick()
        // At 10.4 s the button still shows its stop label; the 10-second limit takes effect only
        // within the next 200 ms.
        idleFor(10400)
        assertEquals("停止", rec.switchtext.text)
        idleFor(200)
        assertEquals("播放", rec.switchtext.text)
        assertEquals("限时10秒", ShadowToast.getTextOfLatestToast())
        val file = File(AudioRecActivity.directory + rec.tvMediaName.text)
        assertTrue(file.length() > 0)

        rec.recCancel.performClick()
        // Cancelling asks for confirmation; only the dialog's OK deletes the file and resets the
        // button.
        tapText(rec.getString(R.string.btn_ok))
        assertEquals(false, file.exists())
        assertEquals("录音", rec.switchtext.text)
        rec.saveBtn.performClick() // nothing recorded: no result
        assertTrue(rec.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rec).resultCode)
    }

    @Test
    fun musicPickerListsAudioByNameAndTheChosenFileReachesThePage() {
        val media = Robolectric.setupContentProvider(MediaStoreFake::class.java, "media")
        // Inserted out of order and with a mixed-case name and extension, to check both the sort
        // and the .MP3 match.
        for (name in listOf("b.mp3", "c.MP3", "A.mp3")) {
            media.db.execSQL("INSERT INTO audio (title, title_key, _data) VALUES (?, ?, ?)", arrayOf(name, name, "/sdcard/Music/$name"))
        }
        val (h5, input, request) = fromSheet("audio/*", H5WebViewActivity.tagSoundAdd)
        assertEquals(H5WebViewActivity.requestAudioAdd, request.requestCode)
        val picker = build(FileMusicPickerActivity::class.java, request.intent)
        val list = picker.listview.adapter
        // The adapter fills later than setup, so the test polls until all three rows are there.
        TestSupport.waitUntil { list.count == 3 }
        // Rows come sorted by name ignoring case.
        assertEquals(listOf("A.mp3", "b.mp3", "c.MP3"), (0..2).map { (list.getItem(it) as File).name })

        picker.okbtn.performClick()
        // With nothing selected the picker shows a toast and stays open.
        assertEquals("请选择至少选择一个声音文件", ShadowToast.getTextOfLatestToast())
        assertEquals(false, picker.isFinishing)
        // Rows 2 (c.MP3) and then 1 (b.mp3) are tapped; only the last, b.mp3, reaches the page.
        for (row in listOf(2, 1)) list.getView(row, null, picker.listview).performClick()
        picker.okbtn.performClick()
        returnTo(h5, picker)
        assertEquals(listOf(Uri.parse("file:///sdcard/Music/b.mp3")), input.answers.single()!!.toList())
    }

    @Test
    fun musicPickerShowsTheIndicatorWhenEmptyAndCancelCloses() {
        val picker = build(FileMusicPickerActivity::class.java, Intent(TestSupport.app, FileMusicPickerActivity::class.java))
        // An empty media store leaves the list empty and shows the indicator.
        TestSupport.waitUntil { picker.fileIndetor.visibility == View.VISIBLE }
        picker.cacelbtn.performClick()
        assertTrue(picker.isFinishing)
    }

    @Test
    fun videoRecordingAndPickingReachThePage() {
        val (h5, recorded, camera) = fromSheet("video/*", H5WebViewActivity.tagVideoRec)
        // The capture is limited to 30 seconds and 10485760 bytes (10 MiB).
        assertEquals(listOf(MediaStore.ACTION_VIDEO_CAPTURE, 30, 10485760L), camera.intent.run {
            listOf(action, getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0), getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0)) })
        val video = Uri.parse("content://media/external/video/media/7")
        shadowOf(h5).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(video))
        val picked = Input<Array<Uri>>()
        h5.chooseFile(picked)
        tapSheet(H5WebViewActivity.tagVideoAdd)
        val chooser = shadowOf(h5).nextStartedActivityForResult
        assertEquals(H5WebViewActivity.requestVideoAdd, chooser.requestCode)
        assertEquals("video/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        shadowOf(h5).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(video))
        // The recorded and the picked video each reach their own input exactly once.
        assertEquals(List(2) { listOf(video) }, listOf(recorded, picked).map { it.answers.single()!!.toList() })

        shadowOf(TestSupport.app).denyPermissions("android.permission.CAMERA") // no camera yet: it is asked for
        h5.chooseFile()
        tapSheet(H5WebViewActivity.tagVideoRec)
        // Without the camera permission, the sheet's item starts the permission request instead of
        // the camera.
        assertEquals(listOf("android.permission.CAMERA"), shadowOf(h5).nextStartedActivity.getStringArrayExtra(asked)?.toList())
    }
}
