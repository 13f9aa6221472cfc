/*
 * Forwards a Deal.Base data holder unchanged to the view model's onPositiveVoteButtonClicked.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class PositiveVoteButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.Deal.Base.DataHolder) -> Unit by viewModel::onPositiveVoteButtonClicked
