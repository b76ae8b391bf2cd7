/*
 * Lets a dependency injection component supply FileMusicPickerActivity's dependencies.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity

/**
 * 音乐文件选择界面-DI注入
 */
interface FileMusicPickerInjector {
    fun inject(activity: FileMusicPickerActivity)
}
