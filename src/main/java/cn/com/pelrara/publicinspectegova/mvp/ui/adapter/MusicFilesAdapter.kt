package cn.com.pelrara.publicinspectegova.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.R
import java.io.File

/**
 * 声音文件列表：每行一个复选框和文件名，getSelectedFiles 按列表顺序返回勾选的文件
 */
class MusicFilesAdapter(private val context: Context, files: List<File>) : BaseAdapter() {

    private var files: List<File> = files
    private val selected = mutableSetOf<File>()

    fun setData(list: List<File>) {
        files = list
        selected.retainAll(list)
        notifyDataSetChanged()
    }

    fun getSelectedFiles(): List<File> = files.filter { it in selected }

    override fun getCount(): Int = files.size

    override fun getItem(position: Int): File = files[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.item_music_file, parent, false)
        val checkBox = view.findViewById<CheckBox>(R.id.cb_music)
        val name = view.findViewById<TextView>(R.id.tv_music_name)
        val file = files[position]
        name.text = file.name
        // 先摘掉旧监听，避免复用的行在设置勾选状态时改到别的文件
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = file in selected
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selected.add(file) else selected.remove(file)
        }
        view.setOnClickListener { checkBox.toggle() }
        return view
    }
}
