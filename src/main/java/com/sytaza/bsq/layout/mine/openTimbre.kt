/*
 * Toggles the timbre sheet when the payment model reports the product's code as effective, and
 * otherwise toggles a dialog for it.
 */
package com.sytaza.bsq.layout.mine

import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User

suspend fun openTimbre(
    payModel: User.PaymentRightsModel,
    it: TimbreProductEntity,
    alertModel: App.AlertModel
) {
    // A null code throws here.
    if (payModel.isEffected(it.code!!)) {
        alertModel.toggleTimbreSheet(it)
    } else {
        alertModel.toggleDialog(it)
    }
}
