/*
 * Forwards each sponsored item data holder it receives to the view model's onBindSponsoredItem.
 */
package com.pelnono.presentation.thread

import fp.SponsoredItemDisplayModel
import zo.ThreadListViewModel

internal class BindSponsoredItemHandler(
    private val viewModel: ThreadListViewModel
) : (SponsoredItemDisplayModel.SponsoredItemDataHolder) -> Unit by
viewModel::onBindSponsoredItem
