/*
 * Captures the arguments of a dialog call in a function object of type (Composer?, Int) -> Unit,
 * so that whoever holds it can run the call later with its own composer and flags.
 */
package com.sytaza.bsq.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User

class DialogKtLambda20(
    val modifier: Modifier,
    val entity: TimbreProductEntity,
    val freeRightsModel: App.FreeRightsModel,
    val paymentRightsModel: User.PaymentRightsModel,
    val alertModel: App.AlertModel,
    val onAction: (ProductResultAction) -> Unit,
    val content: @Composable () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer?, Int) -> Unit {
  /**
   * Passes each captured value unchanged, followed by the supplied composer and flags, on to
   * dialogLambda.
   */
  public override operator fun invoke(composer: Composer?, changedFlags: Int) {
    dialogLambda(modifier, entity, freeRightsModel, paymentRightsModel, alertModel, onAction, content, changed, changed1,
        composer, changedFlags)}}
