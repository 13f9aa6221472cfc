package com.pelnono.presentation.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Class used by doOnResumeOnce that will remove itself from its lifecycle and run its action the first time the
 * lifecycle gets resumed.
 *
 * @param lifecycle the lifecycle we're adding this listener to
 * @param action the action to be executed when the lifecycle gets resumed
 */
internal class DoOnResumeOnceObserver(private val lifecycle: Lifecycle, private val action: () -> Unit) :
    LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun doOnResume() {
        // Removing first means the action runs only once, even if it triggers another resume while
        // it executes.
        lifecycle.removeObserver(this)
        action()
    }
}

/** Runs the action once, at the owner's next resume. */
internal fun LifecycleOwner.runOnceOnResume(action: () -> Unit) = lifecycle.addObserver(DoOnResumeOnceObserver(lifecycle, action))
