/*
 * Pages account detail records for the Paging library, calling the wallet endpoint when type is
 * wallet (any letter case) and the token endpoint otherwise. Keys are page numbers starting at 1;
 * a failed or empty response gives an empty page.
 */
package com.sytaza.bsq.layout.cash

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.UserAccountApi
import com.sytaza.bsq.api.UserAccountDetailRecord

class AccountDetailPager(
    var type: String,
    apiClient: ApiClient,
) : PagingSource<Int, UserAccountDetailRecord>() {

    private val userAccountApi = UserAccountApi(apiClient)

    override fun getRefreshKey(state: PagingState<Int, UserAccountDetailRecord>): Int? {
        // The page that holds the anchor item, found by its neighbours' keys.
        return state.anchorPosition?.let { state.closestPageToPosition(it) }?.let { it.prevKey?.plus(1) ?: it.nextKey?.minus(1) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UserAccountDetailRecord> {
        // A null key means the first load or a refresh, so paging starts at page 1.
        val nextPage = params.key ?: 1

        val result =
            ((if (type.equals("wallet", true))
                userAccountApi.walletPage(nextPage, params.loadSize)
            else
                userAccountApi.tokenPage(nextPage, params.loadSize))).getOrNull()

        val records = result?.data?.records ?: emptyList()

        // An empty page stops further appends; for example, page 3 with records gives nextKey 4.
        val nextKey = if (records.isNotEmpty())
            nextPage + 1
        else
            null
        val prevKey = if (nextPage == 1) null else nextPage - 1
        return LoadResult.Page(records, prevKey, nextKey)
    }
}
