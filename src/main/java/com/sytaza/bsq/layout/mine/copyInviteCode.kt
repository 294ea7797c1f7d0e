/*
 * Writes the given code to the clipboard as a plain-text clip, then sets the caller's flag to
 * true.
 */
package com.sytaza.bsq.layout.mine

import android.content.ClipData

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

suspend fun copyInviteCode(
    clipboard: Clipboard, value: String,
    cached: MutableState<Boolean>
) {
    val clipData = ClipData.newPlainText("邀请码", value)
    val entry = ClipEntry(clipData)
    clipboard.setClipEntry(entry)
    // The flag changes only after the clip has been written.
    cached.value = true
}
