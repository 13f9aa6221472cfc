package common

import java.util.UUID

/** The submission sessions: each form started gets its own id. */
object SessionRepository {
    @JvmStatic
    fun getFormId(): String = UUID.randomUUID().toString()
}
