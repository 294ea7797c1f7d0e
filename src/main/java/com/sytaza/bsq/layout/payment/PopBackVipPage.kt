/*
 * Leaves the VIP page by calling safePopBack on the navigation controller.
 */
package com.sytaza.bsq.layout.payment

import androidx.navigation.NavController

import com.sytaza.bsq.safePopBack

fun popBackVipPage(nav: NavController) {
    nav.safePopBack()
    return
}
