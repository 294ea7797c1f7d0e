/*
 * Holds composable lambdas for the timbre page as properties of a single object, so callers reuse
 * one instance of each. They fit two receiver scopes: BoxScope for card content and LazyItemScope
 * for lazy list items.
 */
package com.sytaza.bsq.layout.timbre

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.sytaza.bsq.R
import com.sytaza.bsq.ui.TimbreViews

// Shared composable lambdas used by the timbre page.
object TimbrePageComposables {
    // Empty card background content.
    internal val emptyCardContent: @Composable BoxScope.() -> Unit = {}

    /**
     * Renders TimbreViews.Title stretched to the full item width.
     */
    internal val titleItem: @Composable LazyItemScope.() -> Unit = {
        TimbreViews.Title(Modifier.fillMaxWidth())
    }

    /**
     * The null content description keeps the image out of accessibility services, and only its
     * height is fixed, at 17dp.
     */
    internal val allTimbreImageItem: @Composable LazyItemScope.() -> Unit = {
        Image(painterResource(R.drawable.all_timber), null, Modifier.height(17.dp))
    }
}
