/*
 * Draws a back-arrow button that pops the navigation back stack, but only when the action is
 * "edit"; any other action draws nothing.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import kotlin.jvm.internal.Ref

/**
 * navButton
 *
 * @param action the back button is shown only for "edit"
 * @param nav ref<nav>
 */
@Composable
internal fun EditPageNavButton(
    action: String,
    nav: Ref.ObjectRef<NavController>,
) {
    // The controller is read from the ref inside the click lambda, so the tap uses whatever
    // controller the ref holds at that moment.
    when (action) {
        "edit" -> {
            IconButton(
                onClick = {
                    nav.element.popBackStack()
                }
            ) {
                // With a null content description, the icon has no accessibility label.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null
                )
            }
        }
    }
}
