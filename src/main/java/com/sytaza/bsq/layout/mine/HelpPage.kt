/*
 * Two Compose screens make up a searchable help centre backed by AppGuideApi. HelpPage fetches the
 * guide list once, keeps it in a snapshot list, and filters it live against the search text. Each
 * entry links to the route HelpContent/<value>. HelpContentPage fetches one guide entry by its
 * contentId and shows its title and content. Both screens get their ApiClient from Koin by
 * default, so a test or caller can pass another client in. Both pop the back stack from a
 * coroutine launched in their own composition scope.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.AppGuideApi
import com.sytaza.bsq.api.AppGuideEntity
import com.sytaza.bsq.api.KVPair
import com.sytaza.bsq.ui.AggregationItem
import com.sytaza.bsq.ui.AggregationList
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.noRippleClickable
import com.sytaza.bsq.ui.safeNavigate
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Lists the help topics. Its state lives in two places: the search text, and the fetched pairs.
 * The visible rows are derived from both, so typing never triggers a new request.
 */
@Composable
fun HelpPage(modifier: Modifier = Modifier, client: ApiClient = koinInject()) {

    val navController = LocalNavController.current

    val scope = rememberCoroutineScope()


    // The raw search text. It drives both the filtering and whether the clear icon is shown.
    var input by remember {
        mutableStateOf("")
    }

    // A snapshot list rather than a plain list, so that filling it after the request finishes also
    // makes showItems recompute.
    val items = remember {
        mutableStateListOf<KVPair>()
    }

    // Keyed on Unit, so the request runs only on first composition and not on recomposition. On
    // failure nothing is written and the list stays empty. A null data field also leaves it empty.
    LaunchedEffect(Unit) {
        AppGuideApi(client).list().onSuccess {
            items.clear()
            items.addAll(it.data ?: emptyList())
        }
    }

    // Keyed on input, so a new derivedStateOf is built per query. Inside it, reading items
    // subscribes to list changes, so results that arrive after the user typed are still filtered.
    val showItems by remember(input) {
        derivedStateOf {
            if (input.isNotBlank()) {

                // The match is case-sensitive and on a substring. For example, "password" matches
                // the label "Reset password" but not "Password reset". Entries whose label is null
                // never match a non-blank query.
                items.filter { it.label?.contains(input) ?: false }
            } else {
                items
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement =  Arrangement.spacedBy(10.dp),

    ) {

        CenterAlignedTopAppBar(
            title = { Text(text = "帮助与反馈") },
            navigationIcon = {
                IconButton(onClick = {
                    scope.launch {
                        navController.safePopBack()
                    }
                }) {
                    Icon(painterResource(R.drawable.icon_back), null, modifier = Modifier.size(18.dp))
                }
            },
            actions = {
                Text(text = "提交反馈", modifier = Modifier.noRippleClickable {

                    // Opens the feedback screen by its route name. Unlike the back button, this
                    // call is not wrapped in a coroutine.
                    navController.safeNavigate("Feedback")
                })
            },
            colors = TopAppBarDefaults.topAppBarColors(Color.Transparent),
        )


        OutlinedTextField(
            value = input,
            onValueChange = {
                input = it
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text(
                    modifier = Modifier
                        .padding(horizontal = 1.dp)
                        .padding(top = 2.dp),

                    text = "搜索问题找答案",
                    fontSize = 14.sp
                )
            },
            leadingIcon = {
                Icon(
                    painter = painterResource(id = R.drawable.icon_edit_log_search),
                    contentDescription = "问题搜索",
                    modifier = Modifier.size(22.dp)
                )
            },

            trailingIcon = {
                if (input.isNotBlank()) {
                    Icon(
                        painter = painterResource(R.drawable.icon_input_clear),
                        contentDescription = null,
                        modifier = Modifier
                            .size(18.dp)
                            .clickable {
                                // Emptying the text makes the query blank again, so showItems
                                // returns the full list and this icon disappears.
                                input = ""
                            }
                    )
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(50),
            colors = OutlinedTextFieldDefaults.colors().copy(
                focusedContainerColor = Color(0x10FFFFFF),
                disabledContainerColor = Color(0x10FFFFFF),
            )
        )

        LazyColumn(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each pair becomes its own one-row AggregationList capped at 50dp tall. The pair's
            // value becomes the path segment of the HelpContent route, and the index is unused.
            itemsIndexed(showItems) { index, pair ->

                AggregationList(
                    modifier = Modifier.heightIn(max = 50.dp),
                    listOf(
                        AggregationItem(
                            title = pair.label.toString(),
                            href = "HelpContent/${pair.value}"
                        )
                    ),
                )


            }
        }
    }

}

/**
 * Shows one help article. It starts with no entity and fills in the title and body once the fetch
 * for contentId succeeds.
 */
@Composable
fun HelpContentPage(
    modifier: Modifier = Modifier,
    contentId: String,
    client: ApiClient = koinInject()
) {
    // Stays null until the first successful fetch. A failed fetch keeps whatever was shown before.
    var entity by remember {
        mutableStateOf<AppGuideEntity?>(null)
    }

    // Keyed on contentId, so if the same composable is reused for another id, the old request is
    // cancelled and the new one is started.
    LaunchedEffect(contentId) {
        AppGuideApi(client).get(contentId).onSuccess {
            entity = it.data
        }
    }

    val scope = rememberCoroutineScope()

    val navController = LocalNavController.current

    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),

        ) {

        CenterAlignedTopAppBar(
            title = { Text(text = "${entity?.title}") },
            navigationIcon = {
                IconButton(onClick = {
                    scope.launch {
                        navController.safePopBack()
                    }
                }) {
                    Icon(painterResource(R.drawable.icon_back), null, modifier = Modifier.size(18.dp))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(Color.Transparent),
        )

        // The box fills the rest of the column, so the article sits in one rounded panel of fixed
        // colour whatever its length.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF063460), shape = RoundedCornerShape(20.dp))

                .padding(10.dp)
        ) {

            Text(text = "${entity?.content}", fontSize = 18.sp, lineHeight = 30.sp)

        }

    }

}
