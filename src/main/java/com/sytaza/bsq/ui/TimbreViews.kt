/*
 * Compose building blocks for a voice-timbre screen: a title row, a pill that plays an audio clip,
 * a single-line text input, three rounded action buttons and an avatar card for a timbre product.
 * AudioField keeps its own player and a play-finished flag in remembered state, and that flag
 * alone picks between a static icon and a looping Lottie animation. Avatar gets a
 * User.BehaviorModel from Koin, turns the product's audio URL value into a list for the preview
 * button, and sends favorite changes through a coroutine tied to the composition.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.sytaza.bsq.R
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.audio.AppPlayerModel
import com.sytaza.bsq.context.User

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Only holds composable functions; no state is kept at object level, so every piece of state lives
 * in the composition of the caller.
 */
object TimbreViews {
    @Composable
    fun Title(modifier: Modifier = Modifier) {
        // SpaceBetween puts the image at the start edge and the text at the end edge, with the
        // spare width between them.
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Image(
                painter = painterResource(id = R.drawable.img_time_free),
                contentDescription = null,
                modifier = Modifier
                    .width(70.dp)
                    .height(17.dp))
            Text("每日8点更新", color = Color.LightGray, fontSize = 14.sp)
        }
    }

    @Composable
    fun AudioField(modifier: Modifier = Modifier, data: AudioData) {
        // Each AudioField remembers its own AppPlayerModel, made on first composition and kept
        // across recompositions; it is dropped when the field leaves the composition.
        val playerModel =  remember {
            mutableStateOf(AppPlayerModel())
        }
        // Starts as true so the static sound icon shows until the first tap.
        val isPlayFinished =  remember {
            mutableStateOf(true)
        }
        // The composition loads from a raw resource, so result.value can be null at first; the
        // animation slot then draws nothing until loading finishes.
        val result =  rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_playing))

        // Modifier order matters here: clickable comes after padding, so taps count only inside
        // the 10dp horizontal padding, and the last clip rounds the content rather than the white
        // background.
        Row(modifier = modifier
            .fillMaxHeight()
            .background(Color.White, RoundedCornerShape(50))
            .padding(horizontal = 10.dp)
            .clickable {
                // Cleared on every tap. A pause, or the completion callback passed to play, sets it
                // back to true, and that is what brings back the static icon.
                isPlayFinished.value = false
                // The toggle reads isPlaying from the player at tap time, not the local flag, so
                // it follows whatever state the player reports.
                if (playerModel.value.isPlaying) {
                    playerModel.value.pause()
                    isPlayFinished.value = true
                } else {
                    // The lambda runs when playback completes and restores the flag that the tap
                    // cleared.
                    playerModel.value.play(data.data!!) {
                        isPlayFinished.value = true
                    }
                }
            }
            .clip(RoundedCornerShape(50)), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Swapping on this flag is the only way the playing state shows in the UI.
            if (isPlayFinished.value) {
                Image(painter = painterResource(id = R.drawable.icon_recorder_sound), contentDescription = null,
                    modifier = Modifier.size(15.dp))
            } else {
                LottieAnimation(result.value,
                    iterations = LottieConstants.IterateForever, modifier = Modifier.size(15.dp))
            }
            // parseDuration is computed again on each recomposition and its result is shown as is.
            val duration = data.duration.parseDuration()
            Text(duration, color = Color(0xFF4570FF), fontSize = 16.sp, fontWeight = FontWeight.W400)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TextField(modifier: Modifier = Modifier, text: String, onValueChange: (String) -> Unit) {
        // The field is stateless: it shows only the text passed in. The caller must store each
        // value from onValueChange and pass it back, or typing has no visible effect. The
        // DecorationBox gets the same text, so the placeholder shows only while it is empty.
        BasicTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxHeight()
                .background(Color.White, RoundedCornerShape(50)),
            singleLine = true,
            readOnly = false,
            maxLines = 1,
            textStyle = LocalTextStyle.current.copy(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400
            ),
            decorationBox = @Composable { innerTextField ->
                TextFieldDefaults.DecorationBox(
                    value = text,
                    innerTextField = innerTextField,
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = remember { MutableInteractionSource() },
                    placeholder = {
                        Text("通过语音编辑，快捷成为像素人", color = Color.Gray, fontSize = 14.sp)
                    },
                    contentPadding = PaddingValues(horizontal = 10.dp),
                    container = {
                        Box(modifier)
                    },
                )
            },
        )
    }

    @Composable
    fun RecordButton(modifier: Modifier = Modifier, title: String) {
        // One shape is shared by background and clip so that the fill and the clipped content keep
        // the same corners.
        val shape = RoundedCornerShape(50)

        // No click handler is set here, so any tap handling has to arrive through the modifier
        // passed in.
        Box(
            modifier = modifier
            .background(Color(0xFFFFFFFF), shape).clip(shape),
            contentAlignment = Alignment.Center,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(id = R.drawable.icon_recording), contentDescription = null,
                    modifier = Modifier.size(20.dp), tint = Color(0xFF4570FF))
                Text(title, color = Color(0xFF4570FF), fontSize = 16.sp)
            }
        }
    }

    @Composable
    fun SendButton(modifier: Modifier = Modifier) {
        val shape = RoundedCornerShape(50)
        // Brush.linearGradient with no offsets runs from the top-left corner to the bottom-right
        // corner of the drawn area.
        val brush = Brush.linearGradient(colors = listOf(Color(0xFF7700FF), Color(0xFF0022FF)))

        // The width is fixed at 64dp and the height fills the parent, so the parent decides how
        // tall the button is.
        Box(
            modifier = modifier
                .fillMaxHeight()
                .width(64.dp)
                .background(brush, shape).clip(shape),
            contentAlignment = Alignment.Center,
        ) {
            Text("发送", fontSize = 20.sp, color = Color.White, fontWeight = FontWeight.W400)
        }
    }

    @Composable
    fun TransformButton(modifier: Modifier = Modifier) {
        val shape = RoundedCornerShape(50)
        // Same shape, gradient and size as SendButton; only the label differs.
        val brush = Brush.linearGradient(colors = listOf(Color(0xFF7700FF), Color(0xFF0022FF)))

        Box(modifier = modifier
            .fillMaxHeight()
            .width(64.dp)
            .background(brush, shape).clip(shape),
            contentAlignment = Alignment.Center,
        ) {
            Text("变声", fontSize = 20.sp, color = Color.White, fontWeight = FontWeight.W400)
        }
    }

    @Composable
    fun Avatar(modifier: Modifier = Modifier, target: TimbreProductEntity,
               model: User.BehaviorModel = koinInject()) {

        // Coroutines launched from this scope are cancelled when Avatar leaves the composition,
        // including a favorite update still in progress.
        val scope = rememberCoroutineScope()

        val audioUrl = target.audioUrl

        // Round-trip through JSON to turn the raw audio URL value into a list
        val audioUrls = if(audioUrl != null) {
            val json = API_GSON.toJson(audioUrl)

            // With only List::class.java given, Gson picks element types from the JSON. String
            // entries come back as String, and the cast to List<String>? below depends on that.
            API_GSON.fromJson(json, List::class.java)
        } else {
            null
        }

        val avatar = target.imgUrl
        // The product code is what AvatarImage gets as its name.
        val id = target.code

        Row(modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {

            // The image and the text column both have weight 1f, so they share the row's width
            // equally after the 10dp gap.
            AvatarImage(Modifier
                .weight(1f)
                .align(Alignment.Bottom),
                url = avatar, name = id)

            Column(modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start) {
                // A null name shows as an empty title instead of being skipped.
                Text(target.name ?: "", fontSize = 24.sp, fontWeight = FontWeight.W700)

                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The preview button gets a fixed 92 by 32 dp size and the list, which is null
                    // when the product has no audio URL.
                    SoundPlayButton("试听", Modifier.size(92.dp, 32.dp), audioUrls as List<String>?)
                    // hasFavorite is read during composition. Toggling calls the suspending
                    // setFavorite in a new coroutine, and nothing here flips the shown value
                    // itself.
                    FavoriteButton(Modifier, model.hasFavorite(target)) { value ->
                        scope.launch {
                            model.setFavorite(target, value)
                        }
                    }
                }
            }
        }
    }
}
