/*
 * Holds the completed and total Long counts plus an Int status, all non-null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class DownloadProgress (
  var completed: Long,
  var total: Long,
  var status: Int,
): Serializable
