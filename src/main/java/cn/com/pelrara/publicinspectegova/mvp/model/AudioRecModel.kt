/*
 * Model for a permission-only contract. It adds no data calls and only releases its Gson and
 * Application references when destroyed.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import android.app.Application
import cn.com.pelrara.publicinspectegova.mvp.contract.PermissionContract
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel

class AudioRecModel(
    repositoryManager: IRepositoryManager,
    private var gson: Gson?,
    private var application: Application?
) : BaseModel(repositoryManager), PermissionContract.PermissionDataSource {

    override fun onDestroy() {
        super.onDestroy()
        this.gson = null
        this.application = null
    }

}
