/*
 * Lists the signed-in user's conversations in a ListView and feeds the number of unread ones into
 * the shared inbox count. onAttach injects the cache before the view exists. onViewCreated then
 * starts a coroutine tied to the view's lifecycle: the request runs on the IO dispatcher, and each
 * conversation returned becomes one text row, marked with a dot when the user's id is in its
 * unread_by array. Slot 1 of appInstanceInfoCache.inboxCount gets the count of marked rows, and
 * slot 0 keeps its value.
 */
package inbox

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import appinfo.AppInstanceInfoCache
import com.pelnono.apps.android.tools.AccountUtils
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask
import zo.objects

/** The signed-in user's conversations: the correspondent, the last message, unread ones marked; sets the inbox's unread count. */
class ConversationsFragment : Fragment(R.layout.fragment_notifications) {
    @Inject
    lateinit var appInstanceInfoCache: AppInstanceInfoCache

    override fun onAttach(context: Context) {
        // Injecting first fills appInstanceInfoCache before onViewCreated reads it.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.notifications_list)
        // The empty view shows while the list has no rows, including before the request finishes.
        list.emptyView = view.findViewById<TextView>(R.id.notifications_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            val task = ApiTask(requireContext(), "GET", "conversations", null)
            // execute blocks, so it runs off the main thread; a code of 1 means the call
            // succeeded.
            val code = withContext(Dispatchers.IO) { task.execute() }
            val me = AccountUtils.getUserIdSafe(requireContext())
            val conversations = task.result?.optJSONArray("conversations").objects()
            // Any code but 1 swaps the empty message for the sign-in prompt, which shows when no
            // rows are built.
            view.findViewById<TextView>(R.id.notifications_empty).setText(if (code == 1) R.string.conversations_empty else R.string.notifications_sign_in)
            val rows = conversations.map { conversation ->
                val messages = conversation.getJSONArray("messages")
                // Each conversation needs at least one message; the row shows the last one in the
                // array.
                val last = messages.getJSONObject(messages.length() - 1)
                // A row is unread when any id in unread_by equals the user's id; e.g. unread_by
                // [4, 9] with me = 9 marks it.
                val unread = (0 until conversation.getJSONArray("unread_by").length()).any { conversation.getJSONArray("unread_by").getLong(it) == me }
                (if (unread) "● " else "") + conversation.optString("correspondent") + ": " + last.getString("content")
            }
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
            // Slot 0 is copied from the current value, so it must already be set.
            appInstanceInfoCache.inboxCount.value = intArrayOf(appInstanceInfoCache.inboxCount.value!![0], rows.count { it.startsWith("●") })
        }
    }
}
