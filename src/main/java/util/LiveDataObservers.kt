package util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.pelnono.presentation.base.ResumedLifecycleOwner

object LiveDataObservers {
    /** Observes while the owner is at least in the given state (STARTED or RESUMED). */
    @JvmStatic
    fun <T> observeAtLeast(owner: LifecycleOwner, state: Lifecycle.State, liveData: LiveData<T>, observer: Observer<T>) =
        liveData.observe(if (state == Lifecycle.State.RESUMED) ResumedLifecycleOwner(owner.lifecycle, liveData) else owner, observer)
}
