package com.pelnono.presentation.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import tabhost.ViewPagerOwner

/**
 * Registers [callback] on the owner's view pager when the owner's lifecycle is created
 * and unregisters it again when the lifecycle is destroyed. A fragment's pager lives with its
 * view, so for a fragment that is the view's lifecycle.
 */
inline fun <T> T.registerViewPager2OnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback)
        where T : LifecycleOwner, T : ViewPagerOwner {
    // Registration follows the lifecycle so the callback is never left attached after the owner is
    // destroyed; the other observer hooks are left empty on purpose.
    (if (this is Fragment) viewLifecycleOwner else this).lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate( owner: LifecycleOwner) {
            // Runs on create, so each owner lifecycle adds the callback once.
            pages.registerOnPageChangeCallback(callback)
        }

        override fun onDestroy( owner: LifecycleOwner) {
            // Runs on destroy, pairing with the registration above.
            pages.unregisterOnPageChangeCallback(callback)
        }

        override fun onStart( owner: LifecycleOwner) {
        }

        override fun onResume( owner: LifecycleOwner) {
        }

        override fun onPause( owner: LifecycleOwner) {}
        override fun onStop( owner: LifecycleOwner) {}
    })
}
