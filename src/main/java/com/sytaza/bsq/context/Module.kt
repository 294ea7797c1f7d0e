/*
 * Registers one shared Koin instance of each app and user model, built from a Context, an
 * ApiClient or a RoiClient, or from other models in this module.
 */
package com.sytaza.bsq.context

import android.content.Context
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.RoiClient
import org.koin.dsl.module

var ContextModule = module {

    single { App.LaunchModel(get<Context>()) }
    single { App.ROIModel(get<App.LaunchModel>(), get<RoiClient>()) }
    single { App.UpgradeModel(get<Context>(), get<ApiClient>()) }
    // CSJAdsModel and ROIModel receive the same AuthorizationModel and LaunchModel singletons that
    // every other consumer of this module gets.
    single { App.CSJAdsModel(get<ApiClient>(), get<User.AuthorizationModel>()) }
    single { App.FreeRightsModel(get<Context>()) }
    single { App.AlertModel(get<Context>()) }

    single { User.AuthorizationModel(get<Context>()) }
    single { User.ProfileModel(get<ApiClient>()) }
    single { User.PaymentRightsModel(get<ApiClient>()) }
    single { User.BehaviorModel(get<ApiClient>()) }
}
