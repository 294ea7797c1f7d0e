/*
 * Two pill-shaped Compose buttons drawn on a translucent dark background. FavoriteButton keeps its
 * own on/off state, reports each new value through its callback and tints the heart red when on.
 * SoundPlayButton owns one MediaPlayer. A click stores the next URL from the list in mediaCurrent,
 * and an effect keyed on that value resets, loads and starts the player asynchronously.
 * Completion, a load error or a second click each return the button to idle by clearing isPlaying
 * and mediaCurrent.
 */
package com.sytaza.bsq.ui

import android.media.MediaPlayer
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.sytaza.bsq.R

@Composable
fun FavoriteButton(modifier: Modifier = Modifier, favorite: Boolean, clickable: (Boolean) -> Unit) {
    // The favorite argument is read only on first composition. After that, the state is held here
    // and changed only by clicks.
    var isFavorite by remember { mutableStateOf(favorite) }
    Row(
        modifier = modifier
            .size(40.dp, 32.dp)
            .clip(RoundedCornerShape(50))
            .background(Color(0xFF00192B).copy(alpha = 0.2f))
            .clickable {
                isFavorite = !isFavorite
                // The callback receives the value after the flip. For example, a false state
                // becomes true and clickable(true) is called.
                clickable(isFavorite)
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier.size(20.dp, 16.dp),
            tint = if (isFavorite) Color(
                (0xFFFF4949)
            ) else Color.White
        )
    }
}

@Composable
fun SoundPlayButton(title: String, modifier: Modifier = Modifier, list: List<String>? = emptyList()) {
    var isPlaying by remember { mutableStateOf(false) }
    // One player is kept for the whole time this button is in composition, and it is reused for
    // every URL.
    val mediaPlayer = remember { MediaPlayer() }

    // A null or empty list leaves this null, and the click handler below is disabled in that case.
    var mediaUrls by remember { mutableStateOf<CircularIterator<String>?>(if (!list.isNullOrEmpty()) CircularIterator(list) else null) }
    var mediaCurrent by remember { mutableStateOf<String?>(null) }
    val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(
        R.raw.lottie_testing
    ))
    // The effect reruns whenever mediaCurrent changes. A change to null reruns it too, but the let
    // block skips it, so nothing is loaded.
    DisposableEffect(mediaCurrent) {
        mediaCurrent?.let {
            try {
                mediaPlayer.reset()                  // 每次切换前先 reset
                mediaPlayer.setDataSource(it)
                mediaPlayer.prepareAsync()           // 异步准备，避免阻塞 UI
                // Both listeners are attached after prepareAsync. Playback therefore begins only
                // from the prepared callback, not from this block.
                mediaPlayer.setOnCompletionListener {
                    // Cleared with the URL, so a click can load the same URL again.
                    isPlaying = false
                    mediaCurrent = null
                }

                mediaPlayer.setOnPreparedListener {
                    mediaPlayer.start()
                }
            } catch (e: Exception) {
                // A load error is logged and the button goes back to idle.
                Log.w("音频加载失败", it, e)
                isPlaying = false
                mediaCurrent = null
            }
        }
        // Nothing is stopped when the key changes. The previous clip is cut off by the reset at
        // the next load or by a click.
        onDispose { }
    }
    // The player is released when the button leaves composition.
    DisposableEffect(Unit) { onDispose { mediaPlayer.release() } }
    Row(
        modifier = modifier
            .size(92.dp, 32.dp)
            .clip(RoundedCornerShape(50))
            .background(Color(0xFF00192B).copy(alpha = 0.2f))
            .clickable(enabled = !list.isNullOrEmpty()) {
                // A click while playing stops the clip; otherwise it plays the next URL.
                if (isPlaying) mediaPlayer.reset()
                // Both values are read before isPlaying flips. When idle, mediaCurrent gets the
                // next URL and isPlaying becomes true. When playing, mediaCurrent becomes null and
                // isPlaying becomes false.
                mediaCurrent = if (isPlaying) null else mediaUrls?.next()
                isPlaying = !isPlaying
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.W400
        )
        // isPlaying turns true on the click, before preparation finishes. The animation therefore
        // shows while the clip is still loading.
        if (isPlaying){
            LottieAnimation(
                composition = composition.value,
                modifier = Modifier.size(20.dp, 16.dp),
                iterations = LottieConstants.IterateForever
            )
        }else{
            Icon(
                painter = painterResource(R.drawable.icon_sound),
                contentDescription = null,
                modifier = Modifier.size(20.dp, 16.dp),
                tint = Color.Unspecified
            )
        }
    }
}
