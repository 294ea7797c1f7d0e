/*
 * Requests an SMS code and, only when the result has data, shows a success toast and increments
 * the retry counter.
 */
package com.sytaza.bsq.layout.login

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import com.sytaza.bsq.api.LoginClient

// 发送验证码
suspend fun sendCaptchaCode(
    client: LoginClient,
    phone: String,
    context: Context,
    retry: MutableIntState,
) {
    // A failed result or null data does nothing.
    client.getPhoneCode(phone).getOrNull()?.data?.also {
        Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show()
        retry.intValue = retry.intValue + 1
    }
}
