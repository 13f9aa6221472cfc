package extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

object LifecycleExtensions {
    /** Collects the flow into the collector while the owner is at least in the state. */
    @JvmStatic
    fun <T> collectOn(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<T>, collector: FlowCollector<T>) {
        // repeatOnLifecycle cancels collection below the state and restarts it on return,
        // collecting the flow anew each time. Everything ends when the owner is destroyed.
        owner.lifecycleScope.launch { owner.repeatOnLifecycle(state) { flow.collect(collector) } }
    }
}
