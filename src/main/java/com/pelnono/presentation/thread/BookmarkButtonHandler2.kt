/*
 * Forwards a SavableThread.Base data holder to the view model's onBookmarkButtonClicked, resolved
 * for that type.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class BookmarkButtonHandler2(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.SavableThread.Base.DataHolder) -> Unit by viewModel::onBookmarkButtonClicked
