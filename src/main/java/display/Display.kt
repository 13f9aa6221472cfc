package display

data class ImageUrl(val url: String?)

data class DisplayText(val text: String)

/** A moment, in seconds since the epoch. */
data class DisplayDate(val epochSeconds: Long)
