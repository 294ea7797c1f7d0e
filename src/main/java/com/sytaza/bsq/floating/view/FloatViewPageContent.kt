/*
 * Renders one pager page's content by choosing a tab composable from the page index.
 */
package com.sytaza.bsq.floating.view

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import com.sytaza.bsq.floating.tab.FloatTimbreFavoriteTab
import com.sytaza.bsq.floating.tab.FloatTimbreTab

object FloatViewPageContent {

    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // Page 0 shows the timbre tab and page 1 the favorites tab; any other index renders
        // nothing.
        when (page) {
            0 -> FloatTimbreTab()
            1 -> FloatTimbreFavoriteTab()
            else -> {
                //nothing
            }

        }
    }

}
