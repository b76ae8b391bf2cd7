// Stand-in for the MVPArms framework (not served by any registry): BasePresenter.
package com.jess.arms.mvp

import org.simple.eventbus.EventBus

/**
 * Presenter base holding the model and the view. A presenter whose [useEventBus] is true is
 * registered with EventBus from construction until [onDestroy].
 */
open class BasePresenter<M : IModel, V : IView>(protected val mModel: M, protected val mRootView: V) : IPresenter {

    init {
        @Suppress("LeakingThis")
        if (useEventBus()) EventBus.getDefault().register(this)
    }

    /** Destroys the model too. */
    override fun onDestroy() {
        if (useEventBus()) EventBus.getDefault().unregister(this)
        mModel.onDestroy()
    }

    open fun useEventBus(): Boolean = true
}
