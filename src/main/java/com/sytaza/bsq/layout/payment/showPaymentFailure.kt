/*
 * Shows a short toast with 支付失败 followed by the code and message. It comes in two overloads: one
 * reads the Context from a Ref, the other takes it directly.
 */
package com.sytaza.bsq.layout.payment

import android.content.Context
import android.widget.Toast
import kotlin.jvm.internal.Ref

/**
 * 支付失败回调。
 */
internal suspend inline fun showPaymentFailure(
  context: Ref.ObjectRef<Context>,
  code: String,
  message: String,
) {
  Toast.makeText(context.element, "支付失败$code:$message", Toast.LENGTH_SHORT).show()
}


/**
 * This overload is not suspend, so callers outside a coroutine can use it.
 */
fun showPaymentFailure(context: Context, code: String, message: String) {
    Toast.makeText(context, "支付失败${code}:${message}", Toast.LENGTH_SHORT).show()
}
