/*
 * Holds composable lambdas for the settings page: title, back icon, button labels, and the logout
 * and delete-account texts. Each lambda is created once, stored in a @JvmField field and shared by
 * every caller.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object SettingPageComposables {
    @JvmField
    val title: @Composable (() -> Unit) = {
        SettingTitle()
    }
    @JvmField
    val backIcon: @Composable (() -> Unit) = {
        SettingBackIcon()
    }
    /**
     * The RowScope receiver lets these be passed where a row-shaped content slot is expected, such
     * as button content.
     */
    @JvmField
    val confirmText: @Composable (RowScope.() -> Unit) = {
        SettingConfirmText()
    }
    @JvmField
    val cancelText: @Composable (RowScope.() -> Unit) = {
        SettingCancelText()
    }
    @JvmField
    val logoutPrompt: @Composable (() -> Unit) = {
        SettingLogoutPrompt()
    }
    /**
     * Unlike most entries, this one and logoutConfirmText build their Text inline instead of
     * calling a Setting* composable.
     */
    @JvmField
    val logoutNotice: @Composable (() -> Unit) = {
        Text("退出后，您将需要重新登录才能继续使用本账号。\n您的账号信息和数据不会被删除。", color = Color.Black)
    }
    /**
     * An inline red label for the logout confirmation action.
     */
    @JvmField
    val logoutConfirmText: @Composable (RowScope.() -> Unit) = {
        Text("确认", color = Color.Red)
    }
    @JvmField
    val cancelButton: @Composable (() -> Unit) = {
        SettingCancelButton()
    }
    @JvmField
    val cancelLabel: @Composable (RowScope.() -> Unit) = {
        SettingCancelLabel()
    }
    @JvmField
    val deleteAccountWarning: @Composable (() -> Unit) = {
        SettingDeleteAccountWarning()
    }
    @JvmField
    val deleteAccountNotice: @Composable (() -> Unit) = {
        SettingDeleteAccountNotice()
    }
}
