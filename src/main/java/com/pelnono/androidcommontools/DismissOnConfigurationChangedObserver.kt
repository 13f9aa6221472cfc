/*
 * Lifecycle observer that, on its owner's destroy, stops observing the dialog fragment's
 * lifecycle, dismisses the dialog even after state is saved, then runs the optional callback.
 */
package com.pelnono.androidcommontools

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class DismissOnConfigurationChangedObserver(
    private val fragment: DialogFragment,
    private val onDismiss: (() -> Unit)? = null
) : DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        fragment.lifecycle.removeObserver(this)
        fragment.dismissAllowingStateLoss()
        onDismiss?.invoke()
    }
}
