/*
 * Formatting and validation helpers: money as grouped whole numbers, second counts as clock text,
 * and an eleven-digit mobile-number check.
 */
package com.sytaza.bsq.ui

import java.text.DecimalFormat
import kotlin.text.Regex

/**
 * The pattern keeps no decimals; DecimalFormat rounds half-even by default, so 1234.5 gives 1,234.
 */
private val moneyFormat = DecimalFormat("#,##0")

public fun java.math.BigDecimal.toMoney(): String = moneyFormat.format(this).toString()

public fun kotlin.Long.toHms(): String {
  val hours = this / 3600
    val minutes = (this % (3600)) / 60
    val seconds = this % 60
  // Hours appear only when nonzero, so 3725 gives 01:02:05 and 125 gives 02:05.
  return if (hours > 0) String.format("%02d:%02d:%02d", hours, minutes, seconds) else
      String.format("%02d:%02d", minutes, seconds)
}

public val MOBILE_REGEX: kotlin.text.Regex = Regex("^1[3-9]\\d{9}$")

public fun kotlin.String.isValidMobile(): kotlin.Boolean = MOBILE_REGEX.matches(this)
