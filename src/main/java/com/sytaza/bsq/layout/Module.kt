/*
 * Declares a Koin module that provides the layout screens' models as singletons, built from the
 * context, API clients, user models and the QQ and WeChat SDK objects. Each single is created
 * lazily on its first lookup.
 */
package com.sytaza.bsq.layout

import android.content.Context
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.User
import com.sytaza.bsq.layout.home.HomeModel
import com.sytaza.bsq.layout.login.LoginModel
import com.sytaza.bsq.layout.payment.PaymentModel
import com.sytaza.bsq.layout.payment.VipPageModel
import com.sytaza.bsq.layout.timbre.TimbreModel
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

var LayoutModule: Module = module {

    single<Tencent> {
        // One QQ SDK instance is shared app-wide and bound to the Koin Android context.
        Tencent.createInstance("YOUR_QQ_APP_ID", androidContext())
    }

    single<IWXAPI> {
        WXAPIFactory.createWXAPI(androidContext(), "YOUR_WECHAT_APP_ID").apply { registerApp("YOUR_WECHAT_APP_ID") }
    }

    // LoginModel needs both social SDK singletons plus four User models, so those must be
    // resolvable in the Koin graph when it is built.
    single {
        LoginModel(
            androidContext(),
            get(LoginClient::class),
            get(User.AuthorizationModel::class),
            get(User.ProfileModel::class),
            get(User.PaymentRightsModel::class),
            get(User.BehaviorModel::class),
            get(Tencent::class),
            get(IWXAPI::class)
        )
    }

    single {
        HomeModel(
            get(ApiClient::class)
        )
    }

    single {
        TimbreModel(
            get(Context::class),
            get(ApiClient::class)
        )
    }

    single {
        // PaymentModel reuses the same IWXAPI singleton that LoginModel gets.
        PaymentModel(
            get(Context::class),
            get(ApiClient::class),
            get(IWXAPI::class),
        )
    }

    single {
        VipPageModel(
            get(Context::class),
            get(ApiClient::class),
        )
    }

}
