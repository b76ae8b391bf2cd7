package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.SplashModel

/*
* splash 帮助类：提供 view 与 model
*/
class SplashHelper constructor(val view: SplashContract.SplashView) {

    /**
     * Returns the given model as the splash data source contract.
     */
    fun asDataSource(model: SplashModel): SplashContract.SplashDataSource {
        return model
    }
}
