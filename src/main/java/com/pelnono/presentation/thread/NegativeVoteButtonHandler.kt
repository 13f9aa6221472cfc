/*
 * Forwards a Deal.Base data holder unchanged to the view model's onNegativeVoteButtonClicked.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class NegativeVoteButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.Deal.Base.DataHolder) -> Unit by viewModel::onNegativeVoteButtonClicked
