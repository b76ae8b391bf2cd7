// Stand-in for the MVPArms framework (not served by any registry): IModel.
package com.jess.arms.mvp

/** A presenter's data source. */
interface IModel {
    /** Releases what the model holds; called when its presenter is destroyed. */
    fun onDestroy()
}
