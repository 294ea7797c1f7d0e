/*
 * Registers Koin singletons: one monitor and one parameter holder, both injected into the single
 * FloatManager, which also resolves TimbreModel and AudioClient.
 */
package com.sytaza.bsq.floating

import com.sytaza.bsq.api.AudioClient
import com.sytaza.bsq.layout.timbre.TimbreModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

var FloatModule = module {
    single { FloatMonitor(androidContext()) }
    single { FloatParameter() }
    single { FloatManager(androidContext(), get<TimbreModel>(), get<AudioClient>(), get<FloatParameter>(), get<FloatMonitor>()) }
}
