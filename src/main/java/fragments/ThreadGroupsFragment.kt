/*
 * Fetches a thread's groups once per view in the view's lifecycle scope, lists their names, and
 * starts GroupDealsActivity for the tapped group. Any result code other than 1 leaves the list
 * empty.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelnono.apps.android.app.activity.GroupDealsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask
import zo.objects

/** The groups of the thread of arg:thread_id, from the API; a tap opens that group's deals page. */
class ThreadGroupsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { id = android.R.id.list }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        // A missing arg gives -1, which is still requested as threads/-1/groups.
        val threadId = requireArguments().getLong("arg:thread_id", -1L)
        viewLifecycleOwner.lifecycleScope.launch {
            // The task gets the application context rather than the activity.
            val task = ApiTask(requireContext().applicationContext, "GET", "threads/$threadId/groups", null)
            if (withContext(Dispatchers.IO) { task.execute() } != 1) return@launch
            // Kept in the same order as the name list, so a tapped position reads the matching
            // group's id.
            val groups = task.result.getJSONArray("groups").objects()
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, groups.map { it.getString("name") })
            list.setOnItemClickListener { _, _, position, _ ->
                startActivity(GroupDealsActivity.newIntent(requireContext(), groups[position].getLong("id"), 0, false))
            }
        }
    }
}
