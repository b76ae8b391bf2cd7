package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract

/**
 * WebView h5界面-提供 view
 */
class H5WebViewModule(val view: H5WebViewContract.H5WebView)
