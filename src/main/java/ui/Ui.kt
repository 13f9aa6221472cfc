package ui

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import theme.Color

/** A text, resolved when bound. */
interface Text {
    fun resolve(context: Context): CharSequence
}

data class ResText(@StringRes val id: Int) : Text {
    /**
     * An unknown id throws Resources.NotFoundException.
     */
    override fun resolve(context: Context): CharSequence = context.getString(id)
}

/** Styled text with arguments. */
interface FormattedText

/** An image to show. */
interface Icon

/** When something was posted. */
interface PostedDate {
    val epochSeconds: Long
}

/** A colour from a theme attribute. */
data class AttrColor(@AttrRes val attr: Int) : Color {
    /**
     * Index 0 is the only requested attribute. Black when the theme does not set it.
     */
    override fun resolve(context: Context) = context.obtainStyledAttributes(intArrayOf(attr)).run {
        // The TypedArray is recycled once the colour is read.
        getColor(0, android.graphics.Color.BLACK).also { recycle() }
    }
}
