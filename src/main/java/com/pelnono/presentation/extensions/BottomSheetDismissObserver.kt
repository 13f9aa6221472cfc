package com.pelnono.presentation.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Listener allowing the [BottomSheetDialogFragment] to be dismissed when its lifecycle stops, e.g. on a configuration
 * change. Note that it also removes itself from the [bottomSheet]'s lifecycle via
 * [androidx.lifecycle.Lifecycle.removeObserver].
 *
 * @param bottomSheet the [BottomSheetDialogFragment] to be dismissed when its lifecycle stops.
 */
internal class BottomSheetDismissObserver(private val bottomSheet: BottomSheetDialogFragment) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun doOnStop() {
        // Removing before dismissing keeps this observer from running again for a later stop of
        // the same lifecycle.
        bottomSheet.lifecycle.removeObserver(this)
        // The state-loss variant is used because a stopped fragment may already have saved its
        // state, where a plain dismiss can throw.
        bottomSheet.dismissAllowingStateLoss()
    }
}
