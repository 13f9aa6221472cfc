package zo

import android.content.Context
import an.Command
import bp.ThreadDisplayModel.ThreadDataHolder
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
    fun call(method: String, path: String, body: JSONObject?, onDone: (JSONObject) -> Unit) {
        scope.launch {
            val task = ApiTask(context, method, path, body)
            when (val code = withContext(io) { task.execute() }) {
                1 -> onDone(task.result)
                5, 7 -> onCommand(Command.SignIn)
                else -> onCommand(Command.ShowMessage(context.getString(R.string.thread_action_error, code)))
            }
        }
    }

    /** Answers the thread as voted. */
    fun vote(threadId: Long, direction: Int, onDone: (JSONObject) -> Unit) =
        call("POST", "threads/$threadId/vote", JSONObject().put("direction", direction), onDone)

    /** Answers whether the thread is bookmarked now. */
    fun bookmark(threadId: Long, onDone: (Boolean) -> Unit) = call("POST", "threads/$threadId/bookmark", null) { onDone(it.getBoolean("bookmarked")) }

    companion object {
        private val TYPE_IDS = mapOf("deal" to 1L, "voucher" to 2L, "discussion" to 3L, "feedback" to 4L)

        fun parseThread(json: JSONObject) = ThreadDataHolder(
            json.getLong("id"), TYPE_IDS.getValue(json.getString("type")), json.getString("title"), json.optString("merchant_name").nullIfEmpty(),
            json.optDouble("price").takeUnless { it.isNaN() }, json.optDouble("next_best_price").takeUnless { it.isNaN() },
            json.optLong("temperature"), json.optInt("vote"), json.optBoolean("bookmarked"), json.optBoolean("expired"), json.optBoolean("pinned"),
            json.optLong("comment_count"), json.optString("image_url").nullIfEmpty(), json.optString("link").nullIfEmpty(),
            json.optString("voucher_code").nullIfEmpty(), json.optLong("posted"), json.optString("username")
        )
    }
}
