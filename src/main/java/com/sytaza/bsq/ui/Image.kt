/*
 * Shows an avatar through Coil's AsyncImage, using either a remote url or a PNG read from the
 * app's assets and decoded into a Bitmap.
 */
package com.sytaza.bsq.ui

import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage

@Composable
fun AvatarImage(
    modifier: Modifier = Modifier,
    folder: String = "drawable",
    url: String? = null,
    name: String? = null,
    filter: ColorFilter? = null,
    scale: ContentScale = ContentScale.Fit,
) {
    val context = LocalContext.current
    // A non-empty url wins; otherwise the avatar is loaded from the bundled assets
    val model = url?.takeIf { it.isNotEmpty() }
        ?.let { url }
        ?: run {
            try {
                // A null name becomes the path avatar_null.png; for example, "Alice" opens
                // avatar/avatar_alice.png.
                val loadName = name?.lowercase()
                return@run context.assets.open("avatar/avatar_$loadName.png").use { os ->
                    BitmapFactory.decodeStream(os)
                }
            } catch (e: Exception) {
                Log.i("文件不存在", "$name")
                // Leaves the whole composable, so nothing is drawn when the asset cannot be opened
                // or decoded.
                return
            }
        }

    // The model is either the url String or the decoded Bitmap.
    AsyncImage(
        modifier = modifier,
        model = model,
        contentDescription = null,
        contentScale = scale,
        colorFilter = filter,
    )
}
