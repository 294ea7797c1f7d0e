// Stand-in for the MSA OAID SDK's interfaces (com.bun.miitmdid.interfaces), which no registry serves.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

interface IdSupplier {
    val isSupported: Boolean
    val oaid: String?
}
