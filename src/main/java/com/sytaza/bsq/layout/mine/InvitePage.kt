/*
 * Shows an invite screen as a column with a transparent top bar above a WebView that fills the
 * remaining space and loads a fixed invite URL. The back button launches a coroutine that calls
 * safePopBack on the navigation controller taken from the composition.
 */
package com.sytaza.bsq.layout.mine

import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.ui.localNavController
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun InvitePage(
    modifier: Modifier = Modifier,
    client: ApiClient = koinInject(),
) {
    // The controller comes from a composition local, so an ancestor must provide it.
    val nav = localNavController.current
    // The scope is cancelled when InvitePage leaves composition, and a back navigation still
    // pending then is cancelled with it.
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The title and actions are empty, and the transparent container lets whatever is behind
        // the column show through the bar.
        CenterAlignedTopAppBar(
            title = {  },
            navigationIcon = {
                IconButton(onClick = { scope.launch { nav.safePopBack() } }) {
                }
            },
            actions = {  },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            ),
        )
        // Invite page is served as a web page inside a WebView
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // JavaScript and DOM storage are turned on so the page's scripts and web
                    // storage can run inside the WebView.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // A wide viewport with overview mode scales the page to fit the WebView's
                    // width.
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                }
            },
            update = {
                it.loadUrl("https://h5.app.example/bsq/#invite")
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
