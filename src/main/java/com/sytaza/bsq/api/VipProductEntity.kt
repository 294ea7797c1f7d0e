package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

/**
 * A VIP product of vip_product/list; type tells a paid one ("android") from one bought with gold
 * ("exchange").
 */
data class VipProductEntity(
    var id: String? = null,
    var code: String? = null,
    var name: String? = null,
    var description: String? = null,
    var price: BigDecimal? = null,
    var type: String? = null
) : Serializable
