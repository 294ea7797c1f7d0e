/*
 * Draws the app's overlay cards in Compose: a plain text message, two looping Lottie animations
 * with a label, and a dark step-picture panel with a cancel action. None of them holds state
 * beyond a remembered Lottie composition, so the caller decides when one is shown and sets its
 * size and position through modifier. Message, RecordLoading and TransformLoading share the same
 * translucent black rounded column; Monitoring alone uses a darker box.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.sytaza.bsq.R
import com.sytaza.bsq.audio.AudioRecorderModel

object Toaster {
    @Composable
    fun Message(modifier: Modifier = Modifier,text: String) {
        // The caller's modifier comes before background, so any size or padding it sets lies
        // outside the tinted shape, and with no inner padding the text sits at the rounded edge.
        // spacedBy puts 10 dp between children and centers the group when the column is taller
        // than its content.
        Column(
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
        ) {
            Text(
                text = text,
                fontSize = 18.sp,
                fontWeight = FontWeight.W400
            )
        }
    }
    @Composable
    fun RecordLoading(modifier: Modifier = Modifier,recorder: AudioRecorderModel) {
        // Loading is asynchronous: until the raw resource is parsed, composition is null and
        // LottieAnimation draws nothing in its 45 dp slot.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_recording))
        Column(
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
        ) {
            // Loops the animation for as long as the toast is shown
            LottieAnimation(
                composition,
                modifier = Modifier.size(45.dp),
                iterations = Int.MAX_VALUE
            )
            // Reads recorder.duration on each composition and formats it with parseDuration, so
            // the label changes only when this composable recomposes.
            Text(
                text = recorder.duration.parseDuration(),
                fontSize = 18.sp,
                fontWeight = FontWeight.W400
            )
        }
    }


    @Composable
    fun TransformLoading(modifier: Modifier = Modifier,text: String = "生成中") {
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_loading))
        Column(
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
        ) {
            // Same looping 45 dp animation as RecordLoading, but driven by the loading resource.
            LottieAnimation(
                composition,
                modifier = Modifier.size(45.dp),
                iterations = Int.MAX_VALUE
            )
            Text(
                text = text,
                fontSize = 18.sp,
                fontWeight = FontWeight.W400
            )
        }
    }
    @Composable
    fun Monitoring(modifier: Modifier = Modifier,onCancel: () -> Unit) {
        // Padding follows background, so the 0.9 alpha fill covers the 10 dp margin while the
        // image and label are inset by it. Both children set their own align, so TopStart places
        // neither.
        Box(
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.9f), RoundedCornerShape(6.dp))
                .padding(10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Fit with fillMaxWidth scales the picture to the inner width while keeping its aspect
            // ratio; a null contentDescription leaves it unannounced to accessibility services.
            Image(painter = painterResource(
                R.drawable.img_send_steps), contentDescription = null,
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                contentScale = ContentScale.Fit
            )
            // Drawn after the image, so it sits on top where they overlap; only the text's own
            // bounds respond to taps, and each tap calls onCancel.
            Text(
                text = "取消发送",
                modifier = Modifier.align(Alignment.BottomCenter).clickable {
                   onCancel()
                },
                fontSize = 18.sp,
                fontWeight = FontWeight.W400
            )
        }
    }

}
