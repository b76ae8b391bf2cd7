package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.ChooseCityContract

/**
 * 选择城市界面-提供 view
 */
class ChooseCityModule(val view: ChooseCityContract.ChooseCityView)
