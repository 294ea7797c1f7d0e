/*
 * Shows a fixed Chinese label for the nickname field.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileNicknameLabel() {
    Text("昵称")
}
