package zo

import android.content.Context
import an.Command
import bp.ThreadDisplayModel.ThreadDataHolder
import com.pelnono.apps.android.api.sync.base.Syncable.Result
import com.tippingcanoe.promodescuentos.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sync.ApiTask

/**
 * The thread calls of the list rows and the thread screen, made for the signed-in user: the answer
 * comes back on the scope's thread; without an account they ask to sign in, other failures show a message.
 */
class ThreadCalls(
    private val context: Context, private val scope: CoroutineScope, private val io: CoroutineDispatcher, private val onCommand: (Command) -> Unit
) {
    /**
     * Runs the task on io and the answer on the scope's thread. Only code 1 counts as success, and
     * only then is task.result read.
     */
    fun call(method: String, path: String, body: JSONObject?, onDone: (JSONObject) -> Unit) {
        scope.launch {
            val task = ApiTask(context, method, path, body)
            when (val code = withContext(io) { task.execute() }) {
                1 -> onDone(task.result)
                // Both token codes mean no usable account, so they ask to sign in instead of
                // showing the code.
                Result.AUTH_TOKEN_REQUIRED, Result.RETRY_AUTH_TOKEN_REQUIRED -> onCommand(Command.SignIn)
                else -> onCommand(Command.ShowMessage(context.getString(R.string.thread_action_error, code)))
            }
        }
    }

    /** Answers the thread as voted. */
    fun vote(threadId: Long, direction: Int, onDone: (JSONObject) -> Unit) =
        call("POST", "threads/$threadId/vote", JSONObject().put("direction", direction), onDone)

    /** Answers whether the thread is bookmarked now. */
    fun bookmark(threadId: Long, onDone: (Boolean) -> Unit) = call("POST", "threads/$threadId/bookmark", null) { onDone(it.getBoolean("bookmarked")) }
}
