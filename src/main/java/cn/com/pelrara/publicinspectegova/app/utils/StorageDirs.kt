/*
 * Builds fixed path strings for a "publicinspect" folder at the external storage root and its
 * "download" subfolder, evaluated once when the object first loads.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.os.Environment
import java.io.File

object StorageDirs {
    /**
     * 应用基本文件目录
     */
    private val baseDir =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + "publicinspect"
    /**
     * 下载目录
     */
    private val downloadDir = baseDir + File.separator + "download"


    fun getBaseDir(): String {
        return baseDir
    }

    /**
     * The download path is built from the base path, so changing the base moves both.
     */
    fun getDownloadDir(): String {
        return downloadDir
    }
}
