/*
 * Shows a black notice that deleting the account is permanent, and that its profile, history,
 * orders, assets and data cannot be recovered.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * trimIndent strips the shared leading spaces and the blank first and last lines.
 */
internal val SettingDeleteAccountNotice: @Composable () -> Unit = {
  Text(text = """
                    注销后，您的账号将被永久删除，以下信息将无法找回：
                    个人资料与账号信息
                    历史记录、订单、资产及权益
                    与该账号相关的所有数据
                    如确认注销，请继续操作。
                """.trimIndent(), color = Color.Black)
}
