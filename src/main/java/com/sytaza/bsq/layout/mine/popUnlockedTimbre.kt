/*
 * Goes back one screen by calling safePopBack on the controller held in the ref.
 */
package com.sytaza.bsq.layout.mine

import androidx.navigation.NavController

import com.sytaza.bsq.safePopBack

import kotlin.jvm.internal.Ref

fun popUnlockedTimbre(
    nav:Ref.ObjectRef<NavController>
) {
    nav.element.safePopBack()
}
