/*
 * Navigates to the route named VipPayment with safeNavigate, using the NavController held in the
 * Ref.
 */
package com.sytaza.bsq.layout.payment

import androidx.navigation.NavController
import com.sytaza.bsq.ui.safeNavigate
import kotlin.jvm.internal.Ref

/**
 * 升级高级会员页面导航。
 */
internal suspend inline fun navigateToVipPayment(
  nav: Ref.ObjectRef<NavController>
) {
  nav.element.safeNavigate("VipPayment")
}
