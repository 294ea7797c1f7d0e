/*
 * Renders the About screen as a Compose column with a transparent top bar and back button, the
 * round logo with a version label, a three-entry action list, and a faint footer. The two view
 * models come from Koin. The launch model supplies an optional agreement URL. The upgrade model
 * supplies a state flow and a match() check. The flow is collected, so the update entry's suffix
 * recomputes whenever it emits, and tapping that entry writes back into the same flow to set its
 * alert flag.
 */
package com.sytaza.bsq.layout.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.sharp.ArrowBack
import androidx.compose.material.icons.sharp.Build
import androidx.compose.material.icons.sharp.Favorite
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.context.App
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.ui.AggregationItem
import com.sytaza.bsq.ui.AggregationList
import com.sytaza.bsq.ui.localNavController
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Both models default to Koin injection, so callers normally pass only a modifier, while a preview
 * or test can hand in its own instances.
 */
@Composable
fun AboutPage(
    modifier: Modifier = Modifier, launchModel: App.LaunchModel = koinInject(),
    upgradeModel: App.UpgradeModel = koinInject()
) {

    val nav = localNavController.current
    // Back navigation runs in this composition-bound scope, which is cancelled once AboutPage
    // leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {

    }
    // Collecting here makes every emission of the upgrade state trigger recomposition, which is
    // what refreshes the update row's suffix.
    val state = upgradeModel.state.collectAsState()

    // imePadding is applied before the fixed padding, so the keyboard inset is added outside the
    // 10/20 dp margins.
    Column(
        modifier = modifier
            .imePadding()
            .padding(start = 10.dp, end = 10.dp, top = 0.dp, bottom = 20.dp),
        // 列表间距
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {

        CenterAlignedTopAppBar(
            title = AboutPageComposables.title,
            navigationIcon = {
                IconButton(onClick = { scope.launch { nav.safePopBack() } }, content = AboutPageComposables.backIcon)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            // 子项居中
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.logo_round), contentDescription = null,
                modifier = Modifier.size(80.dp)
            )
            // The alpha byte 0x40 is 64/255, roughly 25% opaque white, giving a dimmed label.
            Text(text = "版本号 1.1", color = Color(0x40FFFFFF))
        }

        // The agreement entry gets an href only when both agreement and aboutUrl are non-null,
        // otherwise it is null. The URL is percent-encoded so its own ?, & and = characters stay
        // inside the url parameter of the Web route instead of splitting it.
        AggregationList(
            modifier = Modifier.fillMaxWidth(), items = listOf(
                AggregationItem(image = Icons.Sharp.Favorite, title = "给我评分", clickable = { _, _ ->
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")
                    )
                    try {
                        // Going through the result launcher means a missing handler surfaces here
                        // as ActivityNotFoundException at launch time.
                        launcher.launch(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No app-store app handles market links on this device.
                        Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show()
                    }
                }), AggregationItem(
                    painter = painterResource(R.drawable.icon_finger),
                    title = "服务协议",
                    href = launchModel.agreement?.aboutUrl?.let {
                        "Web?title=${Uri.encode("关于变声工厂")}&file=false&url=${Uri.encode(it)}"
                    }
                ), AggregationItem(
                    image = Icons.Sharp.Build,
                    title = "检查更新",
                    suffix = if (upgradeModel.match() || state.value == null) "无需更新" else "最新版本" + state.value?.version,
                    clickable = { _, _ ->
                        if (upgradeModel.match()) {
                            // The suffix follows the same test. When match() is true, or the state
                            // is null, the row reads as needing no update. Otherwise it shows the
                            // label concatenated with state.value's version.
                            Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_SHORT).show()
                        } else {
                            // Only sets alert when a state exists; if the state is null,
                            // `?.copy` leaves it null and nothing is shown.
                            upgradeModel.state.update { it?.copy(alert = true) }
                        }
                    })
            )
        )


        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            // 子项居中
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The footer reuses the same 25%-alpha white at a smaller 14 sp size so it stays
            // visually secondary.
            Text(text = "© 2025-2026", color = Color(0x40FFFFFF), fontSize = 14.sp)
            Text(
                text = "示例工作室 版权所有",
                color = Color(0x40FFFFFF),
                fontSize = 14.sp
            )
        }
    }

}
