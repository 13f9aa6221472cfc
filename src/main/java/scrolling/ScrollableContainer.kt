package scrolling

/** Whatever holds a scrolling list, asked by its host to scroll back to the top. */
interface ScrollableContainer {
    val isAtTop: Boolean
    val isFirstItemVisible: Boolean
    /**
     * The host calls this; the two flags let it check the position first.
     */
    fun resetScroll()
}
