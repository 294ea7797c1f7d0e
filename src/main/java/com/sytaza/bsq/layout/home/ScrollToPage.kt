/*
 * Animates the pager held in the shared reference to the given page.
 */
package com.sytaza.bsq.layout.home

import androidx.compose.foundation.pager.PagerState

import kotlin.jvm.internal.Ref

suspend fun scrollToPage(state: Ref.ObjectRef<PagerState>, page: Int) {
    state.element.animateScrollToPage(page)
}
