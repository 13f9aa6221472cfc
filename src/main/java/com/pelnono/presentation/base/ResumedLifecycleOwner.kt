package com.pelnono.presentation.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent

/**
 * Helper class to be used with [LiveData.observe].
 * With Android's default implementation, observers are active while their [LifecycleOwner] is at least started, so a
 * Fragment that is started but not resumed (e.g. with another Fragment on top of it) still receives updates, and
 * unwanted UI changes may occur.
 *
 * This [LifecycleOwner] can replace the Fragment's one: it starts when the followed lifecycle is resumed and stops
 * when it is paused, so observers only receive updates while the screen is resumed. When the followed lifecycle is
 * destroyed, the observers registered with this owner are removed from [liveDataToClean].
 *
 * Unlike [LiveData.observeForever], the observers do not stay registered once the Fragment / Activity is gone.
 *
 * @param lifecycle the lifecycle to follow - in most cases the one of the Fragment's viewLifecycleOwner
 * @param liveDataToClean the LiveData from which this owner's observers are removed on destroy
 */
@Suppress("ClassNaming")
class ResumedLifecycleOwner(lifecycle: Lifecycle, private val liveDataToClean: LiveData<*>) : LifecycleOwner,
    LifecycleObserver {

    /**
     * The registry starts in INITIALIZED, so observers added before the first resume stay inactive
     * until ON_RESUME moves it to STARTED.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        // Registering in init means the followed lifecycle replays its past events up to its
        // current state, so an owner created on an already resumed lifecycle starts at once.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only observers registered with this owner are removed; observers of other owners on the
        // same LiveData keep receiving updates.
        liveDataToClean.removeObservers(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startListening() {
        // Mapping resume to ON_START makes LiveData treat its observers as active, since it needs
        // at least STARTED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopListening() {
        // Mapping pause to ON_STOP drops the state to CREATED, so LiveData stops delivering until
        // the next resume.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
