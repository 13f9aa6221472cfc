package extensions

import android.view.View
import androidx.core.view.doOnLayout

object ViewExtensions {

    @JvmStatic
    fun doOnLayout(view: View, action: (View) -> Unit) = view.doOnLayout(action)
}
