/*
 * Draws a VIP membership prompt inside a BoxWithConstraints. A card background fills the lower 90%
 * of the box. Over it sits a full-height column, aligned to the bottom and centered, holding a
 * medal image, three lines of text, a gradient button and a free-trial link. The button hands
 * control to the caller's onOpen. The trial link starts RewardAdsActivity through the given
 * activity-result launcher, so the outcome is handled wherever that launcher was registered.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.ads.RewardAdsActivity

/**
 * The context and launcher arrive as holders whose element is read only when the trial link is
 * tapped, so the value current at tap time is used.
 */
internal class VipDialogBoxContent(
  private val onOpen: () -> Unit,
  private val context: kotlin.jvm.internal.Ref.ObjectRef<android.content.Context>,
  private val launcher: kotlin.jvm.internal.Ref.ObjectRef<androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>>
) {
  /**
   * Written as an extension on BoxWithConstraintsScope so that children can call align against the
   * enclosing box; the caller must invoke it inside that scope.
   */
  @androidx.compose.runtime.Composable
  public operator fun BoxWithConstraintsScope.invoke() {
    // Only the bottom 90% of the height is covered, leaving a strip at the top where the column's
    // first item, the medal, begins.
    VipCardBackground(modifier =
        Modifier.fillMaxWidth().fillMaxHeight(0.9f).align(Alignment.BottomCenter),
        { })
    Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment =
        Alignment.CenterHorizontally) {
      Image(painter = painterResource(R.drawable.img_vip_medal),
          contentDescription = null, modifier = Modifier.size(100.dp))
      Text(color = Color(4282527549), fontSize = 22.sp, text = "VIP会员畅享", fontWeight =
          FontWeight.Bold)
      Text(color = Color(4282527549), fontSize = 16.sp, text = "此功能为会员专属权限", fontWeight =
          FontWeight.Normal)
      Text(color = Color(4282527549), fontSize = 16.sp, text = "开通后可立即享受完整体验！",
          fontWeight = FontWeight.Normal)
      // The background is applied before padding and clickable, so the gradient fills the padded
      // area and the whole pill is tappable. RoundedCornerShape(50) means 50 percent corners,
      // which gives fully rounded ends.
      Box(modifier =
          Modifier.background(listOf(Color(4288108581), Color(4284099073)).run {
          Brush.linearGradient(this) }, RoundedCornerShape(50)).fillMaxWidth(0.5f).padding(10.dp).clickable(onClick =
          onOpen), contentAlignment = Alignment.Center) {
        Text(color = Color.White, fontSize = 16.sp, text = "立即开通", fontWeight =
            FontWeight.Normal)
      }
      // Free trial: watch a reward ad and report back through the launcher
      Text(color = Color(4282527549), fontSize = 16.sp, text = "免费试用",
          modifier = Modifier.clickable(onClick = fun () { val i =
              android.content.Intent(context.element, RewardAdsActivity::class.java)
              // The holder must be filled before the user taps. The activity's result goes to the
              // launcher's registered callback, not back to this composable.
              launcher.element!!.launch(i) }), fontWeight = FontWeight.Normal)
    }
  }
}
