package cn.com.pelrara.publicinspectegova.app.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * 下载文件的本地处理：解压下载的 zip 包
 */
object DataCache {

    /**
     * 把 zipPath 中的每个条目解压到 dir 下（保留条目的相对路径）。zipPath 为空时什么也不做。
     */
    fun unZip(zipPath: String?, dir: String) {
        if (zipPath.isNullOrEmpty()) return
        ZipInputStream(FileInputStream(zipPath)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(dir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { out -> zip.copyTo(out) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }
}
