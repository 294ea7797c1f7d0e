/*
 * Holds ready-made composable lambdas for the login screen: hint texts for the phone and captcha
 * fields, and a 150 dp loading view labelled for signing in.
 */
package com.sytaza.bsq.layout.login

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sytaza.bsq.ui.Toaster

/**
 * Color(0x40FFFFFF) is ARGB, so alpha 0x40 (64 of 255) makes white about 25% opaque, dimming the
 * hint.
 */
internal val phonePlaceholder: @Composable () -> Unit =  {
     Text("请输入手机号码", color = Color(0x40FFFFFF))
}

internal val loginLoading: @Composable () -> Unit =  {
    Toaster.TransformLoading(modifier = Modifier.size(150.dp), "登录中")
}

internal val captchaPlaceholder: @Composable () -> Unit = {
    Text("请输入验证码", color = Color(0x40FFFFFF))
}
