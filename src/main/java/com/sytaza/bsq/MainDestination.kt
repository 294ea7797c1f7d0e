/*
 * Enumerates two tab destinations, each pairing a route string and display label with drawable
 * resources for its selected and unselected icons.
 */
package com.sytaza.bsq

import androidx.annotation.DrawableRes

enum class MainDestination(
    val route: String,
    val label: String,
    @DrawableRes val checkIcon: Int,
    @DrawableRes val defaultIcon: Int,
) {
    Home("Home", "首页", R.drawable.tabbar_home_selected, R.drawable.tabbar_home_unselected),
    Mine("Mine", "我的", R.drawable.tabbar_mine_selected, R.drawable.tabbar_mine_unselected)
}
