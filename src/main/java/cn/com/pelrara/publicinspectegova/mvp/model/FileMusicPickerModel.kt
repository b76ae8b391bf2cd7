/*
 * Lists audio files known to the media store as File objects, sorted by name. The query runs
 * inside Observable.create, so it happens again on each subscription, on the thread the
 * subscription runs on. The whole list is emitted in a single onNext.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import android.app.Application
import android.provider.MediaStore
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract.FileMusicModel
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import io.reactivex.Observable
import java.io.File

class FileMusicPickerModel(
    repositoryManager: IRepositoryManager,
    private var gson: Gson?,
    private var application: Application?
) : BaseModel(repositoryManager), FileMusicModel {

    override fun getMusicFiles(): Observable<List<File>> {
        return Observable.create {
            val files = mutableListOf<File>()
            val cursor = application!!
                .contentResolver
                .query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE_KEY
                )
            // The DATA column of each row holds the file path; getColumnIndexOrThrow throws if
            // that column is absent.
            while (cursor.moveToNext()) {
                val file =
                    File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))
                files.add(file)
            }
            cursor.close()
            // Re-sorts by lower-cased file name, replacing the TITLE_KEY order of the query.
            // Beta.mp3 and alpha.mp3 come out with alpha first, while a case-sensitive compareTo
            // would put Beta first.
            if (files.size > 1) files.sortWith(Comparator { o1, o2 ->
                o1.name.toLowerCase().compareTo(
                    o2.name.toLowerCase()
                )
            })
            it.onNext(files)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.gson = null
        this.application = null
    }

}
