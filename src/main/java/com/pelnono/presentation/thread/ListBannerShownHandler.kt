/*
 * Reports a list banner as shown when the banner carries a tracking pixel URL, running the report
 * in a coroutine.
 */
package com.pelnono.presentation.thread

import androidx.lifecycle.viewModelScope
import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import kotlinx.coroutines.launch
import zo.ThreadListViewModel

internal class ListBannerShownHandler(
    private val viewModel: ThreadListViewModel
) : (ListBannerDisplayModel.DataHolder) -> Unit {
    override fun invoke(item: ListBannerDisplayModel.DataHolder) {
        val trackingUrl = item.bannerShownTrackingPixelUrl
        // A banner without a URL is skipped silently, so no coroutine is launched and
        // listBannerShown is not called.
        if (trackingUrl != null) {
            viewModel.viewModelScope.launch(viewModel.dispatcherProvider.io()) {
                viewModel.listBannerShown(trackingUrl)
            }
        }
    }
}
