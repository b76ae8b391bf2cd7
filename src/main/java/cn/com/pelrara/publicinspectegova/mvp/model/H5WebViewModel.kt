/*
 * Model for the web-view page that adds no data calls; it only clears its Gson and Application
 * references in onDestroy.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import android.app.Application
import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel

class H5WebViewModel(
    repositoryManager: IRepositoryManager,
    private var gson: Gson?,
    private var application: Application?
) : BaseModel(repositoryManager), H5WebViewContract.H5WebViewDataSource {

    override fun onDestroy() {
        super.onDestroy()
        this.gson = null
        this.application = null
    }

}
