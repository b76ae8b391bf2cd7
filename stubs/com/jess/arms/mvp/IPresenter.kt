// Stand-in for the MVPArms framework (not served by any registry): IPresenter.
package com.jess.arms.mvp

/** A presenter as its activity sees it. */
interface IPresenter {
    /** Called when the activity is destroyed. */
    fun onDestroy()
}
