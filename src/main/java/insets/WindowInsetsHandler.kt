package insets

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Pads a view by the system bars: mode 1 at the bottom, otherwise at the top. */
class WindowInsetsHandler(private val activity: Activity, private val mode: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the edge chosen by mode changes; the other three paddings keep their current
        // values.
        if (mode == 1) view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
        else view.setPadding(view.paddingLeft, bars.top, view.paddingRight, view.paddingBottom)
        // The insets are returned unconsumed, so children still receive them.
        return insets
    }
}
