package cn.com.pelrara.publicinspectegova.mvp.contract

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import io.reactivex.Observable
import java.io.File

interface FileMusicPickerContract {

    /**
     * Finds the audio files on the device.
     */
    interface FileMusicModel : IModel {
        fun getMusicFiles(): Observable<List<File>>
    }

    /**
     * Shows the found files, or an indicator when there are none.
     */
    interface FileMusicView : IView {
        fun showMusicFiles(data: List<File>)
        fun showEmptyIndicator()
    }
}
