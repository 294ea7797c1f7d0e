/*
 * Shows a phone-number placeholder in white whose alpha byte 0x40 is 64/255, about 25% opacity.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfilePhoneHint() {
    Text("请输入手机号", color = Color(0x40FFFFFF))
}
