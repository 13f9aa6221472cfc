package markup

/** A comment's body. */
data class Content(val text: String)
