/*
 * Sends App.activationEvent through the given model's call and returns its result.
 */
package com.sytaza.bsq.layout.login

import com.sytaza.bsq.context.App

suspend fun reportActivation(model: App.ROIModel) = model.call(App.activationEvent)
