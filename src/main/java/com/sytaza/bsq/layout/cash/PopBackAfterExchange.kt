/*
 * Pops the navigation back stack after an exchange, through safePopBack.
 */
package com.sytaza.bsq.layout.cash

import androidx.navigation.NavController
import com.sytaza.bsq.safePopBack

suspend fun popBackAfterExchange(nav: NavController) {
    nav.safePopBack()
}
