/*
 * Keeps the home banners in a state flow, loaded asynchronously for the home position. The guide
 * link is looked up by banner name in the current list.
 */
package com.sytaza.bsq.layout.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.AppBannerApi
import com.sytaza.bsq.api.AppBannerEntity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeModel(client: ApiClient) : ViewModel() {
    private val bannerApi = AppBannerApi(client)
    var banners = MutableStateFlow(emptyList<AppBannerEntity>())

    fun loadBanners() {
        viewModelScope.launch {
            // A failed request replaces the list with an empty one rather than keeping the earlier
            // banners.
            banners.update { bannerApi.list("home").getOrNull()?.data ?: emptyList<AppBannerEntity>() }
        }
    }

    val guideUri: String?
        get() {
            // Null when no banner has this name, including before loadBanners has finished.
            return banners.value.firstOrNull { it.name == "使用指南" }?.jumpUrl
        }
}
