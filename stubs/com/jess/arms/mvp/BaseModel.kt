// Stand-in for the MVPArms framework (not served by any registry): BaseModel.
package com.jess.arms.mvp

import com.jess.arms.integration.IRepositoryManager

/** Model base: reaches the network services through [mRepositoryManager]. */
open class BaseModel(protected val mRepositoryManager: IRepositoryManager) : IModel {
    override fun onDestroy() {}
}
