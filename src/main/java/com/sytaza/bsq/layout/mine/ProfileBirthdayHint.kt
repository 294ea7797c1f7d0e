/*
 * Shows a birth-date selection prompt in white at about 25% opacity.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileBirthdayHint() {
    Text("选择出生日期", color = Color(0x40FFFFFF))
}
