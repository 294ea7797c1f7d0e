/*
 * Shows an exchange history screen with two swipeable pages, each a paged list of account records.
 * ExchangeHistoryPage holds one pager state and one coroutine scope, shares both with the tab row
 * in the app bar, and uses the scope for the back action. Page 0 is CashList and page 1 is
 * GoldList; each builds a Pager backed by AccountDetailPager with a different first argument and
 * renders every index through CashListItem.
 */
package com.sytaza.bsq.layout.cash

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.compose.collectAsLazyPagingItems
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.ui.localNavController
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@OptIn(
    ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class,
    ExperimentalFoundationApi::class
)
@Composable
fun ExchangeHistoryPage(
    modifier: Modifier = Modifier
) {
    val navController: NavController = localNavController.current
    // The lambda returns the page count; 2 matches the when below, where index 0 is the cash list
    // and any other index is the gold list.
    val pagerState = rememberPagerState { 2 }
    // One scope tied to this composition serves both the tab row and the back button, so work it
    // launches is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .imePadding()
            .padding(
                top = 0.dp,
                start = 10.dp,
                end = 10.dp,
                bottom = 20.dp
            ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent
        )

        // The title slot holds the tab row instead of text, so tabs and pager stay in step through
        // the shared pagerState.
        CenterAlignedTopAppBar(
            title = {
                ExchangeHistoryTabRow(pagerState, scope)
            },
            navigationIcon = {
                IconButton(
                    onClick = { scope.launch { popBackAfterExchange(navController) } },
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null
                    )
                }
            },
            colors = colors
        )

        // With only two pages, beyondViewportPageCount = 1 keeps the other page composed as well,
        // so both lists build their pagers and start loading even while only one is on screen.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxHeight(),
            beyondViewportPageCount = 1,
            pageSpacing = 3.dp,
            verticalAlignment = Alignment.Top
        ) {
            Card(
                modifier = Modifier.padding(
                    horizontal = 20.dp,
                    vertical = 20.dp
                )
            ) {
                when (it) {
                    0 -> CashList()
                    else -> GoldList()
                }
            }
        }
    }
}

@Composable
private fun GoldList(
    modifier: Modifier = Modifier,
    client: ApiClient = koinInject(),
) {
    // remember has no keys, so the Pager is made once and kept while this list stays composed.
    // Paging calls the factory lambda again for a fresh AccountDetailPager each time the source is
    // invalidated. The initial load and each later page both ask for 10 items.
    val pager = remember {
        Pager(
            config = PagingConfig(
                pageSize = 10,
                initialLoadSize = 10
            )
        ) {
            AccountDetailPager("token", client)
        }
    }
    val items = pager.flow.collectAsLazyPagingItems()


    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Only the index is passed, so CashListItem reads the row from the paging items itself.
        // This call adds a third label argument that CashList leaves out.
        items(items.itemCount) {
            CashListItem(items, it, "金币")
        }
    }
}

@Composable
private fun CashList(
    modifier: Modifier = Modifier,
    client: ApiClient = koinInject(),
) {
    // Same setup as GoldList, but the source gets "wallet" instead of "token".
    val pager = remember {
        Pager(
            config = PagingConfig(
                pageSize = 10,
                initialLoadSize = 10
            )
        ) {
            AccountDetailPager("wallet", client)
        }
    }
    val items = pager.flow.collectAsLazyPagingItems()

    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        items(items.itemCount) {
            CashListItem(items, it)
        }
    }
}
