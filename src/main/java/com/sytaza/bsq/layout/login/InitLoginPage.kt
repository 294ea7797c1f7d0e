/*
 * Runs the oaid initializer, then the Android initializer, then passes the activation report to
 * syncOnce under the "activation" key.
 */
package com.sytaza.bsq.layout.login

import android.content.Context

import com.sytaza.bsq.context.App
import com.sytaza.bsq.util.syncOnce

suspend fun initLoginPage(
    oaidInit: () -> Unit,
    androidInit: () -> Unit,
    context: Context, roiModel: App.ROIModel
) {
    // 初始化oaid
    oaidInit()

    androidInit()

    // 判断是否需要上报激活信息
    context.syncOnce("activation") {
        reportActivation(roiModel)
    }
}
