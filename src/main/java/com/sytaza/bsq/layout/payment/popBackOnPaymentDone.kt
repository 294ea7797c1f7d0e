/*
 * Goes back one page with safePopBack once payment is done, reading the NavController from the Ref
 * at call time.
 */
package com.sytaza.bsq.layout.payment

import androidx.navigation.NavController
import com.sytaza.bsq.safePopBack
import kotlin.jvm.internal.Ref

/**
 * 支付完成后返回上一页。
 */
internal suspend inline fun popBackOnPaymentDone(
  nav: Ref.ObjectRef<NavController>
) {
  nav.element.safePopBack()
}
