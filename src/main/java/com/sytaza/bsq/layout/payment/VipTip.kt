/*
 * Mutable data holder pairing a title with a free value and a vip value.
 */
package com.sytaza.bsq.layout.payment

data class VipTip(
    var title: String,
    var free: String,
    var vip: String
)
