package en

/** A row of a list: its id for the diff, and whether its content changed. */
interface ListItem {
    /**
     * An equal id means the same row to the diff, so ids must be unique within one list.
     */
    val id: Long
    fun isContentEqual(otherItem: Any?): Boolean
}

/** Rows without data: compared by kind. */
abstract class StaticItem(override val id: Long) : ListItem {
    /**
     * Static rows carry no data, so the same class means the same content. A null otherItem gives
     * false.
     */
    override fun isContentEqual(otherItem: Any?) = otherItem?.javaClass == javaClass
}

/**
 * Ids -1 to -5 here and -10 to -12 for footers. Keep them distinct across all fixed-id rows.
 */
sealed class ThreadItems(id: Long) : StaticItem(id) {
    object Empty : ThreadItems(-1)
    object EmptyDiscussion : ThreadItems(-2)
    object EmptyFeedback : ThreadItems(-3)
    object EmptyPlaceholder : ThreadItems(-4)
    object NoConsent : ThreadItems(-5)
}

sealed class FooterItems(id: Long) : StaticItem(id) {
    object Thread : FooterItems(-10)
    object Discussion : FooterItems(-11)
    object Feedback : FooterItems(-12)
}
