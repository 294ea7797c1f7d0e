package com.sytaza.bsq.layout.payment

import android.content.Context
import android.widget.Toast

fun showPaymentFailure(context: Context, code: String, message: String) {
    // Code and message follow the prefix, separated by a colon.
    Toast.makeText(context, "支付失败${code}:${message}", Toast.LENGTH_SHORT).show()
}
