// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper), which no registry serves. It
// answers as a device with the identifier service does: a supplier whose OAID is made once per
// install and kept in the app's own preferences.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.util.UUID

object MdidSdkHelper {
    const val INIT_OK = 1008610
    const val INIT_ERROR_CERT_ERROR = 1008616

    private var cert: String? = null

    @JvmStatic
    fun InitCert(context: Context, cert: String?): Boolean {
        this.cert = cert?.takeIf { it.isNotBlank() }
        return this.cert != null
    }

    @JvmStatic
    fun InitSdk(context: Context, isLog: Boolean, listener: IIdentifierListener): Int {
        if (cert == null) return INIT_ERROR_CERT_ERROR
        val prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE)
        val id = prefs.getString("oaid", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("oaid", it).apply() }
        listener.onSupport(object : IdSupplier {
            override val isSupported = true
            override val oaid = id
        })
        return INIT_OK
    }
}
