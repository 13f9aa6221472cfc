/*
 * Starts the first thread list load from the lifecycle's resume callback and ignores every other
 * lifecycle event.
 */
package com.pelnono.presentation.thread

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import zo.ThreadListViewModel

// Loads the thread list on the first resume, then unregisters itself.
internal class OnResumeOnceObserver(
    private val owner: LifecycleOwner,
    private val viewModel: ThreadListViewModel
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        // The observer is removed from the constructor's owner before the load, so a later resume
        // cannot trigger a second load.
        this.owner.lifecycle.removeObserver(this)
        // The load reuses the view model's current timeFrame rather than a value passed in.
        viewModel.loadThreadList(viewModel.timeFrame, true)
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}
}
