/*
 * Fetches the signed-in user's notifications from the API and lists them, with a bullet before
 * each unread one. The request runs on the IO dispatcher inside the view lifecycle's scope, so it
 * ends with the view. Tapping a row starts a service with that notification's id and a numeric
 * type id from TYPE_IDS.
 */
package notifications

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelnono.apps.android.app.service.PostPepperActivityMarkReadService
import com.tippingcanoe.promodescuentos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sync.ApiTask
import zo.objects

/** The signed-in user's notifications, unread ones marked; opening one marks it read on the server. */
class NotificationsFragment : Fragment(R.layout.fragment_notifications) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.notifications_list)
        // The empty view shows whenever the list has no items, which covers the time before the
        // request answers.
        list.emptyView = view.findViewById<TextView>(R.id.notifications_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            val task = ApiTask(requireContext(), "GET", "notifications", null)
            val code = withContext(Dispatchers.IO) { task.execute() }
            val notifications = task.result?.optJSONArray("notifications").objects()
            view.findViewById<TextView>(R.id.notifications_empty)
                .setText(if (code == 1) R.string.notifications_empty else R.string.notifications_sign_in)
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                notifications.map { (if (it.optBoolean("read")) "" else "● ") + it.getString("text") })
            // The position indexes the same list the adapter was built from.
            list.setOnItemClickListener { _, _, position, _ -> open(notifications[position]) }
        }
    }

    private fun open(notification: JSONObject) {
        requireContext().startService(
            Intent(requireContext(), PostPepperActivityMarkReadService::class.java)
                .putExtra("com.tippingcanoe.promodescuentos.extra:activity_id", notification.getLong("id"))
                .putExtra("com.tippingcanoe.promodescuentos.extra:activity_type_id", TYPE_IDS[notification.getString("type")] ?: 0L)
        )
    }

    companion object {
        /**
         * Maps the API's type string to the id the service expects; a type missing here is sent as
         * 0.
         */
        private val TYPE_IDS = mapOf("comment" to 1L, "follower" to 2L)
    }
}
