/*
 * Pops the back stack through safePopBack on the controller the ref currently holds.
 */
package com.sytaza.bsq.layout.mine

import androidx.navigation.NavController

import com.sytaza.bsq.safePopBack

import kotlin.jvm.internal.Ref

fun popFavoriteTimbre(
    nav:Ref.ObjectRef<NavController>
) {
    nav.element.safePopBack()
}
