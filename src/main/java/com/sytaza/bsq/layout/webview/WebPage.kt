package com.sytaza.bsq.layout.webview

import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.ui.localNavController
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun WebPage(
    modifier: Modifier = Modifier,
    url:String,
    file:Boolean,
    title:String,
) {
    val nav = localNavController.current
    val scope = rememberCoroutineScope()
    // Stays null in URL mode and until the fetch completes.
    var urlText by remember { mutableStateOf<String?>(null) }

    // In file mode the page content is fetched as text and loaded as HTML data
    LaunchedEffect(url, file) {
        if (file) {
            // readText blocks on network or file I/O, so it runs on the IO dispatcher. A change of
            // url or file cancels the running fetch and starts a new one. A failed fetch leaves the
            // page empty.
            urlText = withContext(Dispatchers.IO) {
                try { URL(url).readText() } catch (e: IOException) { null }
            }
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CenterAlignedTopAppBar(title = {Text(text = title, color = Color.White) }, navigationIcon = {
            IconButton({
                scope.launch {
                    nav.safePopBack()
                }
            }) {
                Icon(Icons.Default.ArrowBack,tint = Color.White, contentDescription = null)
            }
        },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
            )
        )
        AndroidView(modifier = Modifier,factory = {
            WebView(it).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // With overview mode, the page is laid out at its wide viewport width and first
                // shown zoomed out to fit the screen.
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.builtInZoomControls = true
                // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                settings.displayZoomControls = false
            }
        }, update = {
            if (file) {
                // Reading urlText here makes the view update again once the fetch sets it; until
                // then the fallback is loaded. Loaded with a base URL, the HTML is taken as is, so
                // a '#' or '%' in it is not read as URL encoding.
                it.loadDataWithBaseURL(null, urlText ?: "", "text/html", "utf-8", null)
            } else {
                it.loadUrl(url)
            }
        })
    }
}
