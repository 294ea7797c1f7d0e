/*
 * Renders one timbre product card inside a BoxWithConstraintsScope: a background panel and an
 * avatar sized from the scope's constraints, then a column with the name, a preview play button,
 * an unlock button and a free-trial line. Unlock taps are forwarded to the function held in
 * handelUnlock. Free-trial taps either start RewardAdsActivity through the launcher held in its
 * Ref, or call onOpen with "try". The Ref holders are read only when tapped, so their elements
 * must be set before the first tap.
 */
package com.sytaza.bsq.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.ads.RewardAdsActivity
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.UnlockPayloadConfig
import com.sytaza.bsq.context.User

import kotlin.jvm.internal.Ref

class TimbreUnlockContent(
    private val target: TimbreProductEntity,
    private val modifier: Modifier,
    private val userPaymentRightsModel: User.PaymentRightsModel,
    private val freeRightsModel: App.FreeRightsModel,
    private val handelUnlock: Ref.ObjectRef<(TimbreProductEntity) -> Unit>,
    private val context: Ref.ObjectRef<Context>,
    private val launcher: Ref.ObjectRef<ManagedActivityResultLauncher<Intent, ActivityResult>>,
    private val onOpen: (String, TimbreProductEntity) -> Unit
) {
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        // The panel covers the bottom 60% of the box, e.g. maxHeight 500.dp gives a 300.dp panel.
        CardBackground(
            modifier = Modifier
                .height(maxHeight * 0.6f)
                .width(maxWidth)
                .align(Alignment.BottomEnd),
        ) {}
        val imgUrl = target.imgUrl
        val code = target.code
        // The avatar takes 80% of both dimensions and is anchored at the top, so it overlaps the
        // panel below it.
        AvatarImage(
            modifier = Modifier
                .height(maxHeight * 0.8f)
                .width(maxWidth * 0.8f)
                .align(Alignment.TopCenter),
            url = imgUrl,
            name = code
        )
        // Only this column uses the caller's modifier; the background and avatar start from a
        // fresh Modifier.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(20.dp)
                .align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val name = target.name
            Text(
                text = name ?: "",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.W700
            )
            // Loosely typed JSON fields are re-serialized and parsed into concrete types
            val sound = target.audioUrl
            // A null audioUrl yields a null list, which the play button receives as null.
            val tempSound = sound?.let {
                val jsonString = API_GSON.toJson(it)
                API_GSON.fromJson(jsonString, List::class.java)
            }
            SoundPlayButton(
                modifier = Modifier.size(92.dp, 32.dp),
                title = "试听",
                list = tempSound as List<String>?
            )
            val unlockPayloadRaw = target.unlockPayload
            // The same JSON round trip turns the raw payload into an UnlockPayloadConfig; a null
            // payload leaves every price and token below null.
            val unlockPayload = unlockPayloadRaw?.let {
                val jsonString = API_GSON.toJson(unlockPayloadRaw)
                API_GSON.fromJson(jsonString, UnlockPayloadConfig::class.java)
            }
            // Users with isEffectVip see vipPrice, everyone else sees price.
            val priceValue =
                if (userPaymentRightsModel.isEffectVip) unlockPayload?.vipPrice else unlockPayload?.price
            // Each known unlockType picks a label and a brush; any other value pairs a fallback
            // label with a null brush.
            val buttonContent  = when(target.unlockType){
                "payment" -> {
                    "￥$priceValue 永久解锁" to PaymentUnlockButtonColor
                }
                "vip"-> {
                    "VIP会员解锁" to VipUnlockButtonColor
                }
                "exchange" -> {
                    "${unlockPayload?.token}金币 永久解锁" to PaymentUnlockButtonColor
                }
                else -> {
                    "其他" to null
                }
            }
            // The !! on the brush throws for an unlockType outside the three known values.
            TimbreUnlockButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                brush = buttonContent.second!!,
                title = buttonContent.first
            ){
                // The Ref is dereferenced on each click, so a function stored in it later is still
                // the one called.
                handelUnlock.element.invoke(target)
            }
            // The count is looked up by product code; a missing entry means no free-trial count is
            // known.
            val t = freeRightsModel.freeUnlockCountMap[target.code]
            val testText = t?.let {
                // A count of 0 shows the used-up text, while 3 shows the trial label followed by
                // (3).
                if (it == 0) "今天免费使用已用完" else "免费试用(${it}次)"
            }
            Text(
                testText ?: "免费试用",
                modifier = Modifier.clickable {
                    // With no count the ad activity is launched; any count, including 0, calls
                    // onOpen with "try".
                    if (t == null) {
                        val intent = Intent(context.element, RewardAdsActivity::class.java)
                        launcher.element.launch(intent)
                    } else {
                        onOpen.invoke("try", target)
                    }
                },
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400
            )
        }
    }
}
