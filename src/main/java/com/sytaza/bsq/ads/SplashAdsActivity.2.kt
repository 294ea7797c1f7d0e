package com.sytaza.bsq.ads

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.R
import com.sytaza.bsq.context.App
import com.sytaza.bsq.ui.rememberCSJPermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 开屏广告界面
 */
@Composable
fun InitView(modifier: Modifier = Modifier, csjAdsModel: App.CSJAdsModel) {
    val (csjInitializer, csjInit) = rememberCSJPermission(csjAdsModel)
    // Keyed on Unit, so this runs once when the view enters composition, not on each
    // recomposition. The flag is read as it was at that first composition.
    LaunchedEffect(key1 = Unit) {
        // The init call runs off the main thread.
        withContext(Dispatchers.IO) {
            if (csjInitializer == false) {
                csjInit.invoke()
            }
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(bottom = 20.dp)
            .paint(painter = painterResource(id = R.mipmap.background_home), contentScale = ContentScale.Crop),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(id = R.drawable.img_slogan), contentDescription = null)
        // This alignment overrides the Box's centre alignment, so the logo and title sit at the
        // bottom, above the 20dp padding, while the slogan stays centred.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo_float),
                contentDescription = null, modifier = Modifier.size(50.dp)
            )
            Text(text = "变声工厂", fontSize = 20.sp, fontWeight = FontWeight.W700)
        }
    }
}
