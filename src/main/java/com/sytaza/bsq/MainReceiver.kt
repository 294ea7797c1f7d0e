/*
 * Receives PackageInstaller status broadcasts, logs the status code and, only on success, sets the
 * injected upgrade model's installed state to true.
 */
package com.sytaza.bsq

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import com.sytaza.bsq.context.App
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainReceiver : BroadcastReceiver(), KoinComponent {

    private val upgradeModel by inject<App.UpgradeModel>()

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null status and a missing extra defaults to STATUS_FAILURE, so
        // neither reaches the success branch.
        val status = intent?.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        Log.i("MainReceiver", status.toString())
        // Other statuses, such as pending user action or failure, only get logged and leave
        // installed unchanged.
        if (status == PackageInstaller.STATUS_SUCCESS) upgradeModel.installed.update { true }
    }
}
