/*
 * Shows a gender-selection prompt in white at about 25% opacity.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileGenderHint() {
    Text("请选择性别", color = Color(0x40FFFFFF))
}
