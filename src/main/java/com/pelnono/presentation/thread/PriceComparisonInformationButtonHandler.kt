/*
 * Opens a banner's information modal by publishing a ShowInformationModal event on the view
 * model's events holder.
 */
package com.pelnono.presentation.thread

import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import zo.ThreadEvent
import zo.ThreadListViewModel

internal class PriceComparisonInformationButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ListBannerDisplayModel.DataHolder) -> Unit {
    override fun invoke(item: ListBannerDisplayModel.DataHolder) {
        // A banner with a null informationModal leaves events untouched, so the click does
        // nothing.
        item.informationModal?.let { modal ->
            viewModel.events.value = ThreadEvent.ShowInformationModal(modal)
        }
    }
}
