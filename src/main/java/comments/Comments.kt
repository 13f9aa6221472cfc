package comments

/**
 * ACTIVE is the only status there is.
 */
enum class CommentStatus { ACTIVE }

/** The comment that a comment answers. */
data class ReplyTo(val commentId: Long)
