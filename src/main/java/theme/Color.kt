package theme

import android.content.Context
import androidx.annotation.ColorInt

/** A colour, resolved against the theme when bound. */
interface Color {
    /**
     * An ARGB int; theme attributes resolve against the given context's theme.
     */
    @ColorInt
    fun resolve(context: Context): Int
}
