/*
 * Forwards time frame selector taps, which carry no argument, to onTimeFrameSelectorClicked.
 */
package com.pelnono.presentation.thread

import zo.ThreadListViewModel

internal class TimeFrameSelectorClickHandler(
    private val viewModel: ThreadListViewModel
) : () -> Unit by viewModel::onTimeFrameSelectorClicked
