package display

import android.content.Context

data class ImageUrl(val url: String?) : ui.Icon

data class DisplayText(val text: String) : ui.Text {
    /**
     * No resource lookup; the text is returned as given.
     */
    override fun resolve(context: Context): CharSequence = text
}

/** A moment, in seconds since the epoch. */
data class DisplayDate(override val epochSeconds: Long) : ui.PostedDate
