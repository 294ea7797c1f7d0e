/*
 * Runs three model init calls in order on an IO coroutine once Koin and the user initializer have
 * finished. create starts the coroutine and returns at once, without waiting for it.
 */
package com.sytaza.bsq

import android.content.Context
import androidx.startup.Initializer
import com.sytaza.bsq.context.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LaunchInitializer: Initializer<Unit>, KoinComponent {
    /**
     * These are resolved lazily on first use. Koin must therefore be running before the coroutine
     * touches them, which the dependency list ensures.
     */
    private val launchModel by inject<App.LaunchModel>()
    private val upgradeModel by inject<App.UpgradeModel>()
    private val freeRightsModel by inject<App.FreeRightsModel>()

    override fun create(context: Context) {
        CoroutineScope(Dispatchers.IO).async {
            launchModel.init()
            upgradeModel.init()
            freeRightsModel.init()
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        KoinInitializer::class.java,
        UserInitializer::class.java,
    )
}
