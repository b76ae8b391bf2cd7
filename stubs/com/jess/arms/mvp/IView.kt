// Stand-in for the MVPArms framework (not served by any registry): IView.
package com.jess.arms.mvp

/** What a presenter asks of its view. */
interface IView {
    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)
}
