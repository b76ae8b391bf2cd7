/*
 * Runs a screen that records at most ten seconds of microphone audio to an MP3 file in the public
 * Music directory, plays it back and returns it to the caller as a MediaStore content URI. One
 * switch button drives a small state machine held in state, while the recording and playing flags
 * tell stopCurrent which resource is active. A main-thread Handler posts a timeout that ends
 * recording if the user does not stop it first. The length stored in duration feeds both the
 * playback countdown and the MediaStore row. Saving registers the file with the media provider,
 * puts its URI into the result Intent and closes the screen.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView

import cn.com.pelrara.publicinspectegova.BaseActivity
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.di.component.DaggerAudioRecComponent
import cn.com.pelrara.publicinspectegova.di.module.AudioRecModule
import cn.com.pelrara.publicinspectegova.mvp.contract.PermissionContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.AudioRecPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.widget.WaveView
import cn.com.pelrara.util.mp3recorder.MP3Recorder

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.sdk25.coroutines.onClick
import timber.log.Timber

/**
 * 功能：录音界面
 */
class AudioRecActivity : BaseActivity<AudioRecPresenter>(), PermissionContract.PermissionView {

    /**
     * True only between startRecording and the stop done by stopCurrent or timeoutRunnable; the
     * cancel button does nothing while it is set, and stopCurrent checks it to pick the recorder
     * branch over the player branch.
     */
    private var recording: Boolean = false
    @BindView(R.id.recorder_chronometer)
    lateinit var mChronometer: Chronometer
    @BindView(R.id.reccancel)
    lateinit var recCancel: ImageView
    @BindView(R.id.reccancelview)
    internal lateinit var recCancelView: View
    @BindView(R.id.recsave)
    lateinit var saveBtn: ImageView
    @BindView(R.id.recsaveview)
    internal lateinit var saveBtnView: View
    @BindView(R.id.switch_btn)
    lateinit var switchBtn: ImageView
    @BindView(R.id.switch_text)
    lateinit var switchtext: TextView
    @BindView(R.id.recorder_tvCountDown)
    lateinit var tvCountDown: TextView
    @BindView(R.id.recorder_tvMediaName)
    lateinit var tvMediaName: TextView
    @BindView(R.id.waveview)
    lateinit var waveView: WaveView
    @BindView(R.id.lineview)
    internal lateinit var lineView: View

    companion object {
        /**
         * Recording limit in seconds; startRecording posts the timeout after maxDuration * 1000 +
         * 500 ms, which is 10500 ms with this value.
         */
        private var maxDuration = 10// 最长录音时间(10s)
        /**
         * Sample rate in Hz handed to MP3Recorder.
         */
        private var sampleRate = 8000
        /**
         * Ends with a slash so buildFilePath can append the file name directly.
         */
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/"
        private var fileExtension = ".mp3"
        /**
         * Values for state: in idle the switch starts recording, in recording it stops whatever
         * runs, in playing it starts playback.
         */
        private var idleState = 1
        private var recordingState = 2
        private var playingState = 3

    }

    // 声音对象
    private var recorder : MP3Recorder? = null
    private var player : MediaPlayer? = null
    /**
     * Shows the remaining playback time; startPlayback creates a new one each time, and
     * stopCurrent and onDestroy cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    // 录音时长
    private var duration : Long = 0

    /**
     * The current take; while it is null the cancel button does nothing and the save button only
     * closes the screen.
     */
    private var voiceFile : File?= null
    override var rxPermissions: RxPermissions? = null
    // 空闲状态
    var state = idleState // default state
    /**
     * Created on the main thread, so timeoutRunnable runs there and may touch the views;
     * stopCurrent removes the pending callback when the user stops early.
     */
    private val handler = Handler()

    /**
     * Lets the permission contract reach this screen as an Activity.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * Builds the Dagger component with a module that holds this view and injects this activity's
     * fields, so presenter is set before initData dereferences it.
     */
    override fun setupActivityComponent(appComponent: com.jess.arms.di.component.AppComponent) {
        DaggerAudioRecComponent.builder()
                .appComponent(appComponent)
                .audioRecModule(AudioRecModule(this))
                .build()
                .inject(this)
    }

    override fun getLayoutId(bundle: Bundle?): Int {
        return R.layout.activity_audio_rec
    }

    override fun initData(bundle: Bundle?) {
        // 先申请录音权限
        presenter!!.requestRecordPermission()
        initClickListeners()
    }

    fun initClickListeners(){
        // The cancel and save buttons start hidden and appear once a take has been stopped.
        recCancelView.setVisibility(View.INVISIBLE)
        saveBtnView.setVisibility(View.INVISIBLE)

        // 取消录音
        recCancel.onClick {
            // Only a finished take can be discarded; the confirm action deletes the file and
            // returns every field and view to the idle layout.
            if (voiceFile != null && !recording) {
                QMUIDialog.MessageDialogBuilder(this@AudioRecActivity)
                        .setTitle(R.string.tip)
                        .setMessage("需要放弃录音？")
                        .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                dialog.dismiss()
                                voiceFile?.delete()
                                voiceFile = null
                                state = idleState
                                duration = 0
                                lineView.setVisibility(View.VISIBLE)
                                waveView.setVisibility(View.GONE)
                                mChronometer.text = "00:00"
                                mChronometer.base = SystemClock.elapsedRealtime()
                                tvMediaName.setVisibility(View.INVISIBLE)
                                mChronometer.setVisibility(View.VISIBLE)
                                tvCountDown.setVisibility(View.GONE)
                                switchtext.text = "录音"
                                switchBtn.setImageResource(R.drawable.recordrec)
                                // Since recording is false here, stopCurrent only has work to do
                                // if playback is still running.
                                stopCurrent()
                                recCancelView.setVisibility(View.INVISIBLE)
                                saveBtnView.setVisibility(View.INVISIBLE)

                                waveView.renderThread.setRunning(false)
                            }
                        })
                        .addAction(R.string.btn_cancel, cancelListener)
                        .show()
            }
        }

        // 保存
        saveBtn.onClick {
            // Without a file the screen closes with no result set. Otherwise showPlayReadyState
            // first stops any recording or playback, so duration and the file are final before
            // they go into the MediaStore row.
            if (voiceFile != null) {
                showPlayReadyState()
                var uri: Uri? = insertAudioIntoMediaStore(this@AudioRecActivity, voiceFile!!.absolutePath, duration)
                // 返回录音结果
                val data = Intent()
                // uri is null when the MediaStore insert or lookup failed, and the result is still
                // RESULT_OK.
                data.setData(uri)
                this@AudioRecActivity.setResult(Activity.RESULT_OK, data)
            }
            finish()
        }

        // 根据当前状态切换录制/停止/播放
        switchBtn.onClick {
            // recordingState also covers playback, so the same press stops either one through
            // showPlayReadyState.
            when (state) {
                idleState -> { // 空闲，点击录制
                    confirmAndStartRecording()
                    waveView.setVisibility(View.VISIBLE)
                    lineView.setVisibility(View.GONE)
                    switchBtn.setImageResource(R.drawable.recordstop)
                    switchtext.setText("停止")
                    state = recordingState
                }
                recordingState -> { // 录制中，点击停止录制
                    showPlayReadyState() // 停止当前录制
                }
                playingState -> { // 播放录音
                    lineView.setVisibility(View.GONE)
                    waveView.setVisibility(View.VISIBLE)
                    mChronometer.setVisibility(View.GONE)
                    tvCountDown.setVisibility(View.VISIBLE)
                    // 播放录音
                    startPlayback()
                    // Playback reuses recordingState so that the next press goes to
                    // showPlayReadyState and stops it.
                    state = recordingState
                    switchBtn.setImageResource(R.drawable.recordstop)
                    switchtext.setText("停止")
                    recCancelView.setVisibility(View.VISIBLE)
                    saveBtnView.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    // 取消按钮：关闭对话框
    private val cancelListener = object : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    // 停止当前录制或播放，并切换到待播放状态
    private fun showPlayReadyState(){
        // Stops the recorder or player, then shows the play button and the cancel and save
        // buttons; both the switch and the save button use this.
        stopCurrent()
        lineView.setVisibility(View.VISIBLE)
        waveView.setVisibility(View.GONE)
        switchtext.text = "播放"
        switchBtn.setImageResource(R.drawable.recordplay)
        state = playingState
        recCancelView.setVisibility(View.VISIBLE)
        saveBtnView.setVisibility(View.VISIBLE)
    }

    // 确认并且开始录音
    private fun confirmAndStartRecording() {
        try {
            // 默认显示计时器
            mChronometer.setVisibility(View.VISIBLE)
            tvCountDown.setVisibility(View.GONE)
            // 点击录制按钮
            if (voiceFile != null && voiceFile!!.exists()) {
                QMUIDialog.MessageDialogBuilder(this)
                        .setTitle(R.string.tip)
                        .setMessage("重新开始录音？")
                        .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                dialog.dismiss()
                                // 删除临时文件
                                voiceFile?.delete()
                                voiceFile = null
                                startRecording()
                            }
                        })
            } else {
                startRecording()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    // 开始录音
    private fun startRecording(){
        try {
            // Each take gets a new timestamped path; a missing Music directory is created one
            // level deep with mkdir.
            val strPath = buildFilePath()
            voiceFile = File(strPath)
            if (!voiceFile!!.getParentFile().exists()) {
                voiceFile!!.getParentFile().mkdir()
            }
            voiceFile?.createNewFile()
            // The chronometer base marks the start of recording; stopCurrent and timeoutRunnable
            // subtract it from the current elapsed time to get duration in milliseconds.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            recording = true
            recorder = MP3Recorder(voiceFile?.absolutePath, sampleRate)
            recorder?.start2()
            mChronometer.start()
            tvMediaName.visibility = View.VISIBLE

            // 定时时长（最多只能录10s钟）
            handler.postDelayed(timeoutRunnable, (maxDuration * 1000 + 500).toLong())
            tvMediaName.text = voiceFile?.name
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private val timeoutRunnable = Runnable {
        // Repeats the recorder branch of stopCurrent and the layout of showPlayReadyState, then
        // shows a toast about the limit; the recording check makes a late run do nothing.
        if (recording && recorder != null) {
            recorder!!.stop()
            duration = SystemClock.elapsedRealtime() - mChronometer.getBase();
            recording = false
            tvMediaName.text = voiceFile!!.name
            mChronometer.stop()
            lineView.setVisibility(View.VISIBLE)
            waveView.setVisibility(View.GONE)
            switchtext.text = "播放"
            switchBtn.setImageResource(R.drawable.recordplay)
            state = playingState

            recCancelView.setVisibility(View.VISIBLE)
            saveBtnView.setVisibility(View.VISIBLE)

            Toast.makeText(this@AudioRecActivity, "限时" + maxDuration + "秒", Toast.LENGTH_LONG).show()
        }
    }

    // 停止当前【录制|播放】
    private fun stopCurrent() {
        try {
            // Recording comes first; the player branch runs only when no recording is active.
            if (recording && recorder != null) {
                handler.removeCallbacks(timeoutRunnable)
                recorder?.stop()
                // For example, a base 4300 ms before now gives a duration of 4300.
                duration = SystemClock.elapsedRealtime() - mChronometer.getBase();
                recording = false
                tvMediaName.text = voiceFile!!.name
                mChronometer.stop()
            } else if (player != null && playing) {
                // The player is released here, so startPlayback builds a fresh MediaPlayer each
                // time.
                player?.stop()       // 停止播放
                player?.release()    // 播放资源释放（回收资源）
                playing = false
                tvMediaName.text = voiceFile!!.name
                mChronometer.setVisibility(View.VISIBLE)
                tvCountDown.setVisibility(View.GONE)
                countDownTimer?.cancel()

            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private var playing: Boolean = false
    // 开始播放录音
    private fun startPlayback(){
        try {
            mChronometer.setVisibility(View.GONE)
            tvCountDown.setVisibility(View.VISIBLE)
            val formatter = SimpleDateFormat("mm:ss")
            // Shows the remaining time minus one second: with duration 4300 the first text is
            // formatter.format(3300), which reads 00:03, and each one-second tick subtracts 1000
            // from millisUntilFinished in the same way.
            tvCountDown.text = formatter.format(duration - 1000)
            countDownTimer = object : CountDownTimer(duration, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val dt = formatter.format(millisUntilFinished - 1000)
                    tvCountDown.text = dt
                }

                override fun onFinish() {
                    tvCountDown.text = "00:00"
                }
            }
            countDownTimer?.start()
            player = MediaPlayer()
            player?.setDataSource(voiceFile!!.absolutePath)
            player?.setLooping(false)
            // When the file ends, playback is stopped and the play button is shown again.
            player?.setOnCompletionListener {
                stopCurrent()
                lineView.setVisibility(View.VISIBLE)
                waveView.setVisibility(View.GONE)
                switchtext.text = "播放"
                switchBtn.setImageResource(R.drawable.recordplay)
            }
            // prepare is synchronous, so start can follow at once; any failure is logged and
            // playing stays false.
            player?.prepare()
            player?.start()
            playing = true
            tvMediaName.text = "正在播放..."
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Returns the content URI of the MediaStore audio row whose _data column equals strPath. It
     * inserts that row first if none exists, and returns null on any exception.
     */
    private fun insertAudioIntoMediaStore(context: Context, strPath: String, duration: Long): Uri? {
        var uri: Uri? = null
        var cursor: Cursor? = null
        try {
            val _projection = null
            // Matches the row by its file path, quoted inside the selection string.
            val _select = "_data=" + "\"" + strPath + "\""
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _projection, _select, null, null)
            // A new row gets title, display name, size, path, MIME type, music flag, modification
            // time and duration taken from the file and the recorded length.
            if (null == cursor || !cursor.moveToFirst()) {
                val values_photo = ContentValues()
                val file = File(strPath)
                values_photo.put(MediaStore.Audio.Media.TITLE, file.name)
                values_photo.put(MediaStore.Audio.Media.DISPLAY_NAME, file.name)
                val size = file.length()
                values_photo.put(MediaStore.Audio.Media.SIZE, size)
                values_photo.put(MediaStore.MediaColumns.DATA, strPath)
                values_photo.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
                values_photo.put(MediaStore.Audio.Media.IS_MUSIC, 1)
                // lastModified is in milliseconds and DATE_MODIFIED in seconds, so 1500000 ms is
                // stored as 1500.
                val date_modified = File(strPath).lastModified() / 1000
                values_photo.put(MediaStore.MediaColumns.DATE_MODIFIED, date_modified)

                values_photo.put(MediaStore.Audio.Media.DURATION, duration)

                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values_photo)

                // Below API 19 a media-mounted broadcast on the parent folder triggers a rescan;
                // from API 19 on, only this file is scanned.
                if (Build.VERSION.SDK_INT < 19) {
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.parent)))
                } else {
                    MediaScannerConnection.scanFile(context, arrayOf(strPath), null, null)
                }

                cursor!!.close()
                cursor = null
                // Queries again with the same selection so the id can be read from the newly
                // inserted row.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, _select, null, null)
                cursor!!.moveToFirst()
            }
            // Reads column 0 of the full projection as the row id and appends it to the audio
            // content URI.
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor!!.getLong(0))
        } catch (e: Exception) {
            Timber.e("[insertPhotoIntoSystem]插入音频至系统多媒体库失败, strPath=" + strPath)
        } finally {
            // Closes whichever cursor is still open, on both success and failure.
            cursor?.close()
        }
        return uri
    }

    /**
     * Names the file from the local time to the second in the form yyyyMMddHHmmss, so two takes
     * started in the same second share one path.
     */
    private fun buildFilePath(): String {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val fmt = sdf.format(Date())
        return directory + fmt + fileExtension
    }

    override fun hideLoading() {
    }

    override fun showLoading() {
    }

    /**
     * Shows the message both as a toast and as a snackbar.
     */
    override fun showMessage(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
        com.jess.arms.utils.ArmsUtils.snackbarText(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a recorder or a playback that is still running when the screen is destroyed.
        recorder?.stop()
        recorder = null
        player?.release()
        player = null
        // Ends the playback countdown so its ticks stop updating the view.
        countDownTimer?.cancel()
        rxPermissions = null
    }
}
