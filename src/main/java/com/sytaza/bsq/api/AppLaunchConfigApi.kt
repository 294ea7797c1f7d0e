/*
 * Wraps four app-launch endpoints around a shared ApiClient. The ads, agreements and upgrade calls
 * send GET requests with an empty parameter map, while report POSTs an optional AppLaunchReportDTO
 * body. Each call passes a Gson TypeToken type so the client can deserialize the generic ApiResult
 * wrapper.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class AppLaunchConfigApi(private val client: ApiClient) {

  /**
   * An anonymous TypeToken subclass keeps the generic argument at runtime, which a plain class
   * literal would erase.
   */
  var adsResultType = object : TypeToken<ApiResult<AppAdsProperties>>() {}.type

  var agreementsResultType = object : TypeToken<ApiResult<com.sytaza.bsq.api.AppLaunchAgreementDTO>>() {}.type

  var reportResultType = object : TypeToken<ApiResult<Boolean>>() {}.type

  var upgradeResultType = object : TypeToken<ApiResult<AppUpgradeDTO>>() {}.type

  suspend fun ads(): Result<ApiResult<AppAdsProperties>> {
    val params = HashMap<String, Any?>()
    return client.get(
      "/v1/pb/app_launch/ads",
      adsResultType,
      params,
    )
  }

  suspend fun agreements(): Result<ApiResult<com.sytaza.bsq.api.AppLaunchAgreementDTO>> {
    val params = HashMap<String, Any?>()
    return client.get(
      "/v1/pb/app_launch/agreements",
      agreementsResultType,
      params,
    )
  }

  suspend fun report(body: AppLaunchReportDTO? = null): Result<ApiResult<Boolean>> {
    return client.post(
      "/v1/pb/app_launch/report",
      reportResultType,
      body,
    )
  }

  suspend fun upgrade(): Result<ApiResult<AppUpgradeDTO>> {
    val params = HashMap<String, Any?>()
    return client.get(
      "/v1/pb/app_launch/upgrade",
      upgradeResultType,
      params,
    )
  }
}
