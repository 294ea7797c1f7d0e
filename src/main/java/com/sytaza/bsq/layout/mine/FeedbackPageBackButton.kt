/*
 * Renders a back-arrow icon button for the feedback page. A click launches a coroutine in the
 * shared scope that pops the navigation back stack through safePopBack.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.sytaza.bsq.safePopBack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

@Composable
internal fun FeedbackPageBackButton(
    scope: Ref.ObjectRef<CoroutineScope>,
    nav: Ref.ObjectRef<NavController>,
) {

    IconButton(onClick = {
        scope.element.launch {
            nav.element.safePopBack()
        }
    }) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回"
        )
    }

}
