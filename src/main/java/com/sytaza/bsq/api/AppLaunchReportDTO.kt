/*
 * Holds the report body that AppLaunchConfigApi.report posts, and every field may be null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class AppLaunchReportDTO(
  var message: String? = null,
  var module: String? = null,
  var payload: Any? = null
) : Serializable
