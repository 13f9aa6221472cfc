/*
 * Hides a list banner without blocking the caller, because invoke only starts a coroutine that
 * calls hideListBanner.
 */
package com.pelnono.presentation.thread

import androidx.lifecycle.viewModelScope
import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import kotlinx.coroutines.launch
import zo.ThreadListViewModel

internal class HideListBannerButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ListBannerDisplayModel.DataHolder) -> Unit {
    override fun invoke(item: ListBannerDisplayModel.DataHolder) {
        // viewModelScope ties the work to the view model's lifetime, and dispatcherProvider.io()
        // chooses the dispatcher it runs on.
        viewModel.viewModelScope.launch(viewModel.dispatcherProvider.io()) {
            viewModel.hideListBanner(item)
        }
    }
}
