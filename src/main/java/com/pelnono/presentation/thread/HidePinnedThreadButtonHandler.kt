/*
 * Forwards each thread data holder unchanged to the view model's onHidePinnedThreadButtonClicked.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class HidePinnedThreadButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.ThreadDataHolder) -> Unit by viewModel::onHidePinnedThreadButtonClicked
