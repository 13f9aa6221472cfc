/*
 * Lists the search suggestions held in SearchSuggestionsViewModel and hands a confirmed query to
 * SearchHistory.search. Tapping a row confirms that row's text through the view model. The
 * confirmed query is consumed here, wherever it was confirmed from.
 */
package suggestions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import history.SearchHistory
import injection.Injector
import javax.inject.Inject

/** The suggestions of the search screen's view model; a tapped one, or the confirmed query, opens its results. */
class SearchSuggestionsFragment : Fragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val viewModel: SearchSuggestionsViewModel by activityViewModels { viewModelFactory }

    override fun onAttach(context: Context) {
        // Injected before super.onAttach so the factory exists before the view model is read.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { id = android.R.id.list }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        // Each new list replaces the adapter rather than updating it.
        viewModel.suggestions.observe(viewLifecycleOwner) { list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, it) }
        list.setOnItemClickListener { parent, _, position, _ -> viewModel.onQueryConfirmed(parent.getItemAtPosition(position) as String) }
        viewModel.confirmed.observe(viewLifecycleOwner) { query ->
            if (query == null) return@observe
            // Cleared before searching so each query is handled once; the null set here is skipped
            // by the check above.
            viewModel.confirmed.value = null
            SearchHistory.search(requireActivity(), query)
        }
    }
}
