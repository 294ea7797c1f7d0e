package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.sytaza.bsq.api.AudioPackageProductEntity
import com.sytaza.bsq.ui.safeNavigate

import kotlin.jvm.internal.Ref

/**
 * audio list item
 *
 * @param items ref<list<audioPackageProductEntity>>
 * @param state list state passed on to each item
 * @param nav ref<NavController>
 * @param index position of the item in [items]
 */
@Composable
internal fun LazyGridItemScope.VoiceListItem(
    items: Ref.ObjectRef<SnapshotStateList<AudioPackageProductEntity>>,
    state: Int,
    nav: Ref.ObjectRef<NavController>,
    index: Int
) {
    val i = index

    val modifier = Modifier

    // index must be valid for items.element, or this lookup throws.
    VoiceItem(
        modifier = modifier.clickable {
            // The list is read again on tap, so the id comes from whatever sits at i then.
            nav.element.safeNavigate("audio/" + items.element[i].id)
        },
        entity = items.element[i],
        phase = state
    )
}
