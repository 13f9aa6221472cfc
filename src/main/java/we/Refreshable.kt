package we

/** A screen that reloads its data on demand. */
interface Refreshable {
    fun refresh()
}
