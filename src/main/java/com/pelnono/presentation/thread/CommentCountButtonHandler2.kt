/*
 * Forwards each thread data holder unchanged to the view model's onCommentCountButtonClicked,
 * adding no logic.
 */
package com.pelnono.presentation.thread

import bp.ThreadDisplayModel
import zo.ThreadListViewModel

internal class CommentCountButtonHandler2(
    private val viewModel: ThreadListViewModel
) : (ThreadDisplayModel.ThreadDataHolder) -> Unit by viewModel::onCommentCountButtonClicked
