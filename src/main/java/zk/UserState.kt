package zk

/** The signed-in user, as far as known: none (anonymous) or loaded. */
sealed class UserState {
    /**
     * Null only for Anonymous.
     */
    abstract fun userId(): Long?

    object Anonymous : UserState() {
        override fun userId(): Long? = null
    }

    data class Loaded(val id: Long) : UserState() {
        override fun userId(): Long? = id
    }
}
