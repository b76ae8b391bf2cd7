package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.PermissionContract

/**
 * 录音界面-提供 view
 */
class AudioRecModule(val view: PermissionContract.PermissionView)
