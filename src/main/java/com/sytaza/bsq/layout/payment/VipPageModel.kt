/*
 * Holds two observable lists of VIP products, one for exchange and one for payment, each refilled
 * from VipProductApi by its category key.
 */
package com.sytaza.bsq.layout.payment

import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel

import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.VipProductApi
import com.sytaza.bsq.api.VipProductEntity

class VipPageModel(
    context: Context,
    apiClient: ApiClient
) : ViewModel() {
    var vipApi = VipProductApi(apiClient);
    var exchanges: SnapshotStateList<VipProductEntity> = mutableStateListOf<VipProductEntity>()
    /**
     * handleCreatePay reads this list by the selected index, so getPayments must run first or that
     * lookup throws.
     */
    var payments: SnapshotStateList<VipProductEntity> = mutableStateListOf<VipProductEntity>()

    suspend fun getExchanges() {
        val result = vipApi.list("exchange")
        // A failed result or null data becomes an empty list.
        val data = result.getOrNull()?.data ?: emptyList()
        // Clearing and then adding replaces the whole list, so a failed request leaves it empty.
        exchanges.clear()
        exchanges.addAll(data)
    }

    suspend fun getPayments() {
        val result = vipApi.list("android")
        val data = result.getOrNull()?.data ?: emptyList()
        payments.clear()
        payments.addAll(data)
    }
}
