/*
 * Application entry point; onCreate queries whether a debugger is attached, then runs the
 * platform's default startup.
 */
package com.sytaza.bsq

import android.app.Application
import android.os.Debug

class MainApp : Application() {
    override fun onCreate() {
        Debug.isDebuggerConnected()
        super.onCreate()
    }
}
