/*
 * Restores the signed-in user's state at app start on an IO coroutine, so create returns without
 * waiting. Authorization loads first; profile, VIP rights and behavior load only when a token
 * exists, and any exception resets authorization.
 */
package com.sytaza.bsq

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UserInitializer : Initializer<Unit>, KoinComponent {

    private val loginClient: LoginClient by inject()
    private val userAuthorizationModel: User.AuthorizationModel by inject()
    private val userProfileModel: User.ProfileModel by inject()
    private val userPaymentRightsModel: User.PaymentRightsModel by inject()
    private val userBehaviorModel: User.BehaviorModel by inject()

    override fun create(context: Context) {
        // The result of async is never awaited, so errors are handled only by the catch below.
        CoroutineScope(Dispatchers.IO).async {
            try {
                userAuthorizationModel.init()
                // No token means no signed-in user, so the dependent models are skipped.
                if (userAuthorizationModel.token.value == null) {
                    return@async
                }
                userProfileModel.init()
                userPaymentRightsModel.initVip()
                userBehaviorModel.init()

            } catch (e: Exception) {
                Log.e("UserInitializer Error", e.message.toString())
                userAuthorizationModel.reset()
            }
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Koin must be started first, because the injected fields resolve lazily from it.
        return listOf(KoinInitializer::class.java)
    }
}
