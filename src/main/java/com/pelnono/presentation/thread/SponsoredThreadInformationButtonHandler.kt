/*
 * Forwards each sponsored item data holder unchanged to the view model's
 * onSponsoredThreadInformationButtonClicked, adding no logic.
 */
package com.pelnono.presentation.thread

import fp.SponsoredItemDisplayModel
import zo.ThreadListViewModel

internal class SponsoredThreadInformationButtonHandler(
    private val viewModel: ThreadListViewModel
) : (SponsoredItemDisplayModel.SponsoredItemDataHolder) -> Unit by
viewModel::onSponsoredThreadInformationButtonClicked
