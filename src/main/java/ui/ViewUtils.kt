package ui

import android.content.Context
import android.widget.TextView
import androidx.annotation.DrawableRes

object ViewUtils {
    /** Puts the drawable at the start of the text. */
    @JvmStatic
    fun setCompoundDrawable(context: Context, view: TextView, @DrawableRes drawable: Int) =
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
}
