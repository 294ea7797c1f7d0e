/*
 * Starts the Koin container during androidx.startup and registers four modules with the
 * application context, so later initializers and activities can resolve their models.
 */
package com.sytaza.bsq

import android.content.Context
import androidx.startup.Initializer
import com.sytaza.bsq.api.APIModule
import com.sytaza.bsq.context.ContextModule
import com.sytaza.bsq.floating.FloatModule
import com.sytaza.bsq.layout.LayoutModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class KoinInitializer: Initializer<Unit> {
    override fun create(context: Context) {
        startKoin {
            androidContext(context)
            modules(APIModule, ContextModule, LayoutModule, FloatModule)
        }
    }

    /**
     * It has no prerequisites, so LaunchInitializer can list it as the step that must run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
