/*
 * Holds composable lambdas for the titles and white back-arrow icons of two top bars. Each one
 * only draws, and none of them handles clicks.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Title "My sound packs"; favoriteTimbreTitle is the matching "My favorites" title.
 */
internal val unlockedTimbreTitle: @Composable () -> Unit = { Text("我的音色包") }
/**
 * A null contentDescription hides the arrow from screen readers, and the white tint shows up only
 * on a dark background.
 */
internal val unlockedTimbreBackIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White) }
internal val favoriteTimbreTitle: @Composable () -> Unit = { Text("我的收藏") }
/**
 * Uses the same arrow, description and tint as unlockedTimbreBackIcon, so both screens' back icons
 * look alike.
 */
internal val favoriteTimbreBackIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White) }
