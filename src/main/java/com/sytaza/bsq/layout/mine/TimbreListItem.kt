package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sytaza.bsq.api.TimbreProductEntity

import kotlin.jvm.internal.Ref

/**
 * timbre list item view
 *
 * @param items list<timbre-product-entity>
 * @param state list state passed on to each item
 * @param openIt ref to the callback for a tapped timbre-product-entity
 * @param index position of the item in [items]
 */
@Composable
internal fun LazyGridItemScope.TimbreListItem(
    items: List<TimbreProductEntity>,
    state: Int,
    openIt: Ref.ObjectRef<(target: TimbreProductEntity) -> Unit>,
    index: Int
) {
    val i = index

    val modifier = Modifier.height(100.dp)

    // openIt.element is read on each tap, so a replaced callback takes effect without
    // recomposition.
    val callback = {
        openIt.element.invoke(items[i])
    }

    // items[i] throws when index is outside items; state is passed on as filter.
    TimbreItem(
        modifier = modifier.clickable(onClick = callback),
        entity = items[i],
        phase = state
    )
}
