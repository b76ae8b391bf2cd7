/*
 * Shows a list of files supplied by the presenter and lets the user pick one to return to the
 * calling screen. On start the presenter is asked to load files, and the list gets an empty
 * adapter that showMusicFiles later fills. Confirming returns the first selected file as a file
 * URI with RESULT_OK. Cancelling finishes without setting a result. A single loading dialog is
 * created on first use, reused afterwards, and dismissed when the activity is destroyed.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import cn.com.pelrara.publicinspectegova.BaseActivity
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.di.component.ActivityComponent
import cn.com.pelrara.publicinspectegova.di.module.ActivityModule
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.FileMusicPickerPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.MusicFilesAdapter
import com.qmuiteam.qmui.widget.QMUIAnimationListView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import java.io.File

class FileMusicPickerActivity : BaseActivity<FileMusicPickerPresenter>(), FileMusicPickerContract.FileMusicView {

    companion object {
        private val soundsListKey = "SOUNDS_LIST"
    }

    @BindView(R.id.cancelButton)
    lateinit var cacelbtn: QMUIRoundButton

    @BindView(R.id.okayButton)
    lateinit var okbtn: QMUIRoundButton

    @BindView(R.id.delButton)
    lateinit var deletebtn: QMUIRoundButton

    @BindView(R.id.listview)
    lateinit var listview:QMUIAnimationListView

    @BindView(R.id.file_indetor)
    lateinit var fileIndetor:TextView

    private lateinit var musicFilesAdapter: MusicFilesAdapter
    private var loadingDialog: QMUITipDialog? = null
    override fun setupActivityComponent(appComponent: com.jess.arms.di.component.AppComponent) {
        ActivityComponent.builder()
            .appComponent(appComponent)
            .activityModule(ActivityModule(this))
            .build()
            .inject(this)

    }

    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_file_music_picker
    }

    override fun initData(savedInstanceState: Bundle?) {
        presenter!!.loadMusicFiles()
        initListView()
    }

    private fun initListView() {
        // The adapter starts with no rows; the presenter's showMusicFiles callback replaces its
        // data.
        musicFilesAdapter = MusicFilesAdapter(this,emptyList())
        listview.setAdapter(musicFilesAdapter)
        initClickListeners()
    }

    /**
     * Only makes the indicator visible; nothing in this activity hides it again.
     */
    override fun showEmptyIndicator() {
        fileIndetor.setVisibility(View.VISIBLE)
    }

    override fun showMusicFiles(data: List<File>) {
        musicFilesAdapter.setData(data)
    }

    private fun initClickListeners() {
        okbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val result = musicFilesAdapter.getSelectedFiles()
                // With nothing selected, a toast is shown and the activity stays open.
                if (result.size == 0) {
                    val toast = Toast.makeText(
                        this@FileMusicPickerActivity,
                        "请选择至少选择一个声音文件",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else {
                    val data = Intent()
                    // Only the first selected file is returned, even when several are selected.
                    data.data = Uri.fromFile(result[0])
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        })
        cacelbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // No setResult call here, so the caller receives Android's default
                // RESULT_CANCELED.
                finish()
            }
        })
        deletebtn.setOnClickListener { }
    }

    /* view*/
    override fun showLoading() {
        // The dialog is built once with the loading icon and reused on later calls.
        if (loadingDialog != null) {
            loadingDialog!!.show()
        } else {
            loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(1) // loading icon type
                .setTipWord("加载中...")
                .create()
            loadingDialog!!.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun showMessage(message: String) {
        // The message is both logged and shown as a short toast.
        com.jess.arms.utils.LogUtils.debugInfo(message)
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onDestroy() {
        // The dialog is dismissed and released before the activity is torn down, so it does not
        // outlive its window.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
        super.onDestroy()
    }
}
