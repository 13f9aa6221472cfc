/*
 * Forwards each thread data holder unchanged to the view model's onThreadClicked.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class ThreadClickedHandler(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.ThreadDataHolder) -> Unit by viewModel::onThreadClicked
