package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each lambda is stored once in this object, so every use shares one instance rather than building
 * a new one.
 */
object ComposableSingletonsSettingPageKt {
    @JvmField
    val lambda_1: @Composable (() -> Unit) = {
        SettingPageLambda1()
    }
    @JvmField
    val lambda_2: @Composable (() -> Unit) = {
        SettingPageLambda4()
    }
    /**
     * RowScope receivers let these lambdas fill slots that lay their content out in a row.
     */
    @JvmField
    val lambda_3: @Composable (RowScope.() -> Unit) = {
        SettingPageLambda5()
    }
    @JvmField
    val lambda_4: @Composable (RowScope.() -> Unit) = {
        SettingPageLambda6()
    }
    @JvmField
    val lambda_5: @Composable (() -> Unit) = {
        SettingPageLambda7()
    }
    /**
     * Logout confirmation text: the user must log in again, and account data is kept.
     */
    @JvmField
    val lambda_6: @Composable (() -> Unit) = {
        Text("退出后，您将需要重新登录才能继续使用本账号。\n您的账号信息和数据不会被删除。", color = Color.Black)
    }
    /**
     * The confirm label is red to set it apart from the other choice.
     */
    @JvmField
    val lambda_7: @Composable (RowScope.() -> Unit) = {
        Text("确认", color = Color.Red)
    }
    @JvmField
    val lambda_8: @Composable (() -> Unit) = {
        SettingPageLambda10()
    }
    @JvmField
    val lambda_9: @Composable (RowScope.() -> Unit) = {
        SettingPageLambda11()
    }
    @JvmField
    val lambda_10: @Composable (() -> Unit) = {
        SettingPageLambda2()
    }
    @JvmField
    val lambda_11: @Composable (() -> Unit) = {
        SettingPageLambda3()
    }
}
