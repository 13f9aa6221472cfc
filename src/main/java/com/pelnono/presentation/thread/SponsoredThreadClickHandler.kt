/*
 * Forwards each sponsored item data holder unchanged to the view model's onSponsoredThreadClicked,
 * adding no logic.
 */
package com.pelnono.presentation.thread

import fp.SponsoredItemDisplayModel
import zo.ThreadListViewModel

internal class SponsoredThreadClickHandler(
    private val viewModel: ThreadListViewModel
) : (SponsoredItemDisplayModel.SponsoredItemDataHolder) -> Unit by
viewModel::onSponsoredThreadClicked
