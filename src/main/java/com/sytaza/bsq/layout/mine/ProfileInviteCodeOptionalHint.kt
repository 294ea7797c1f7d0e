/*
 * Shows an invite-code placeholder that marks the field as optional, in white at about 25%
 * opacity.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileInviteCodeOptionalHint() {
    Text("邀请码（选填）", color = Color(0x40FFFFFF))
}
