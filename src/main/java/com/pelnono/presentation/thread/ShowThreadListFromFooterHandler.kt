/*
 * Forwards footer taps, which carry no argument, to the view model's showThreadListFromFooter.
 */
package com.pelnono.presentation.thread

import zo.ThreadListViewModel

internal class ShowThreadListFromFooterHandler(
    private val viewModel: ThreadListViewModel
) : () -> Unit by viewModel::showThreadListFromFooter
