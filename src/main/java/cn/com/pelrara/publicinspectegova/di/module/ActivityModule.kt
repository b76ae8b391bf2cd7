package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract

/**
 * 音乐文件选择界面-提供 view
 */
class ActivityModule(val view: FileMusicPickerContract.FileMusicView)
