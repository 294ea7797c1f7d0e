/*
 * Shows a nickname input prompt in white at about 25% opacity.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileNicknameHint() {
    Text("请输入昵称", color = Color(0x40FFFFFF))
}
