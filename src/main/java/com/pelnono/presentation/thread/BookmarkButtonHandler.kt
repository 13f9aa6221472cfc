/*
 * Forwards a Deal.Base data holder to the view model's onBookmarkButtonClicked, bound at
 * construction.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class BookmarkButtonHandler(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.Deal.Base.DataHolder) -> Unit by viewModel::onBookmarkButtonClicked
