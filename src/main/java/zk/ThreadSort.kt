package zk

/** The order of a thread list; apiValue is the API's name for it. */
enum class ThreadSort {
    TEMPERATURE, NEW, LAST_REPLIED, RELEVANCE, COMMENTED, DISCUSSED;

    /**
     * LAST_REPLIED is sent as "last_replied", so renaming a constant changes what the API
     * receives.
     */
    val apiValue get() = name.lowercase()
}
