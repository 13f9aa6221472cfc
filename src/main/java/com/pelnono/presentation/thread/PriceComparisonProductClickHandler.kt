/*
 * Handles a tap on a price comparison product by tracking the click, then opening its URL in a
 * coroutine.
 */
package com.pelnono.presentation.thread

import an.TrackingEvent
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mo.PriceComparisonProductDisplayModel
import zo.ThreadEvent
import zo.ThreadListViewModel

internal class PriceComparisonProductClickHandler(
    private val viewModel: ThreadListViewModel
) : (PriceComparisonProductDisplayModel.DataHolder) -> Unit {
    override fun invoke(item: PriceComparisonProductDisplayModel.DataHolder) {
        // The event is built from the item id, the fixed label "price_comparison_product", the
        // view model's referrer and null.
        val trackingEvent = TrackingEvent.ItemClicked(
            item.id,
            "price_comparison_product",
            viewModel.referrer,
            null,
        )
        // Tracking runs before the URL check, so products with a null URL are still counted as
        // clicked.
        viewModel.events.value = ThreadEvent.Track(trackingEvent)
        // Without a URL nothing is opened; otherwise openPriceComparisonProduct runs on the
        // dispatcher from dispatcherProvider.io().
        item.url?.let { url ->
            viewModel.viewModelScope.launch(viewModel.dispatcherProvider.io()) {
                viewModel.openPriceComparisonProduct(url)
            }
        }
    }
}
