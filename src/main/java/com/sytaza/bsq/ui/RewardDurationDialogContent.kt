/*
 * Lays out a reward dialog in layers inside a constraint-aware box: a card over the lower part, an
 * hourglass icon at the top, the caller's content, and a column with two tappable actions at the
 * bottom. All sizes come from the box's maxWidth and maxHeight. Later children are drawn over
 * earlier ones.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R

/** Body of the reward duration dialog: card, hourglass icon, caller content and the two actions. */
@Composable
internal fun BoxWithConstraintsScope.RewardDurationDialogContent(
    content: @Composable BoxWithConstraintsScope.() -> Unit,
    onContinue: () -> Unit,
    onClose: () -> Unit,
    continueText: String
) {
    // The card fills the lower 80% of the height, so with a maxHeight of 300.dp it is 240.dp tall
    // and starts 60.dp down.
    CardBackground(modifier = Modifier.height(maxHeight * 0.8f).width(maxWidth).align(Alignment.BottomEnd), content = DialogComposables.emptyCardContent)

    // The icon is 40% of the height and sits at the top, so at 300.dp it spans 0 to 120.dp and its
    // lower half overlaps the card's top edge.
    Image(
        painter = painterResource(R.drawable.icon_sign_hourglass),
        contentDescription = null,
        modifier = Modifier.size(maxHeight * 0.4f).align(Alignment.TopCenter),
        contentScale = ContentScale.Fit
    )

    // Caller content runs in this same scope, so it can read maxWidth and maxHeight to place
    // itself. It is drawn above the card and icon but below the buttons.
    content()

    Column(
        Modifier.fillMaxWidth().padding(20.dp).align(Alignment.BottomCenter),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ){
        // Clip comes before clickable so that press feedback stays inside the pill shape. Padding
        // comes after clickable so the whole pill stays tappable.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(RewardButtonColor, RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .clickable {
                    onContinue()
                }
                .padding(5.dp)
            , contentAlignment = Alignment.Center
        ) {
            Text(text = continueText, fontSize = 20.sp)
        }

        // The close label is a fixed string, not a parameter like continueText.
        Text(
            text = "坚持退出",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            modifier = Modifier
                .clickable { onClose() }
        )
    }
}
