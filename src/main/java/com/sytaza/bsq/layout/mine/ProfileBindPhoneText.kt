/*
 * Shows a fixed Chinese label for binding a phone number.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileBindPhoneText() {
    Text("绑定手机号")
}
