/*
 * Lists the stored search queries and reruns the tapped one through SearchHistory.search. The
 * adapter is rebuilt on every onResume. A query searched from here therefore appears at the top
 * when the user comes back.
 */
package history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment

/** The past queries, newest first; a tap searches one again. */
class SearchHistoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { id = android.R.id.list }

    override fun onResume() {
        super.onResume()
        // This fragment's own ListView from onCreateView.
        val list = requireView() as ListView
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, SearchHistory.queries(requireContext()))
        // Reads the query from the adapter at the tapped position; search moves it to the front of
        // the stored history and opens its results.
        list.setOnItemClickListener { parent, _, position, _ -> SearchHistory.search(requireActivity(), parent.getItemAtPosition(position) as String) }
    }
}
