/*
 * Helpers for activities: read an optional long extra, find the content root view, and collect a
 * flow tied to a lifecycle.
 */
package util

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

object IntentExtras {
    /**
     * hasExtra tells a missing key from a stored 0, since getLongExtra alone returns 0 for both.
     */
    fun getLongExtraOrNull(intent: Intent, key: String): Long? = if (intent.hasExtra(key)) intent.getLongExtra(key, 0) else null

    fun getRootView(activity: Activity): View = activity.findViewById(android.R.id.content)

    /** Collects the flow while the owner is at least in the state. */
    fun <T> collectWithLifecycle(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<T>, block: (T) -> Unit) {
        // repeatOnLifecycle stops collecting when the owner falls below the state and restarts
        // when it returns.
        owner.lifecycleScope.launch { owner.repeatOnLifecycle(state) { flow.collect { block(it) } } }
    }
}
