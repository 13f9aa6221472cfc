/*
 * Lists, adds and deletes the user's keyword alerts through ThreadCalls requests on the keywords
 * path, shown in a ListView. onAttach injects the handler factory. onViewCreated then builds a
 * handler and ThreadCalls for the current view and defines load, which fetches the list and
 * replaces the adapter. The add button and each row's remove button call load again from their
 * result callbacks. The list is therefore refetched rather than edited locally.
 */
package fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import an.GlobalCommandHandler
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import zo.ThreadCalls
import zo.objects

/** The signed-in user's keyword alerts (label, minimum temperature, instant e-mail): add one, remove one. */
class KeywordsFragment : Fragment(R.layout.fragment_keywords) {
    /**
     * Set by Injector in onAttach; read in onViewCreated.
     */
    @Inject
    lateinit var commandHandlerFactory: GlobalCommandHandler.Factory

    override fun onAttach(context: Context) {
        // Runs before super.onAttach, and so before onViewCreated reads commandHandlerFactory.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new handler per view, bound to the view's lifecycle owner; its handle function is what
        // ThreadCalls receives.
        val handler = commandHandlerFactory.create(requireActivity(), childFragmentManager, viewLifecycleOwner, view)
        val calls = ThreadCalls(requireContext(), viewLifecycleOwner.lifecycleScope, Dispatchers.IO, handler::handle)
        val list = view.findViewById<ListView>(R.id.keywords_list)
        // ListView shows this view while the adapter is unset or empty: before the first load
        // returns, and when the user has no keywords.
        list.emptyView = view.findViewById(R.id.keywords_empty)
        val label = view.findViewById<EditText>(R.id.keywords_label)
        val temperature = view.findViewById<EditText>(R.id.keywords_temperature)
        val instant = view.findViewById<CheckBox>(R.id.keywords_instant)
        // Declared first and assigned after, so the lambda can refer to itself: the remove
        // callbacks inside it call load again.
        lateinit var load: () -> Unit
        load = {
            calls.call("GET", "keywords", null) { result ->
                list.adapter = object : ArrayAdapter<JSONObject>(requireContext(), R.layout.item_keyword, R.id.keyword_text, result.optJSONArray("keywords").objects()) {
                    // Rows are recycled, so the text and the remove listener are set again for
                    // every position.
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = super.getView(position, convertView, parent).apply {
                        val keyword = getItem(position)!!
                        // Uses one of two row formats depending on instant_email; a missing
                        // temperature shows as 0.
                        findViewById<TextView>(R.id.keyword_text).text = getString(
                            if (keyword.optBoolean("instant_email")) R.string.keyword_row_instant else R.string.keyword_row,
                            keyword.getString("label"), keyword.optInt("temperature")
                        )
                        // The DELETE path uses this row's id, e.g. keywords/17, and the list is
                        // refetched afterwards.
                        findViewById<View>(R.id.keyword_remove).setOnClickListener { calls.call("DELETE", "keywords/" + keyword.getLong("id"), null) { load() } }
                    }
                }
            }
        }
        view.findViewById<View>(R.id.keywords_add).setOnClickListener {
            // An empty or whitespace-only label sends nothing.
            if (label.text.isBlank()) return@setOnClickListener
            // The label is trimmed. A temperature that is not an integer, such as an empty field
            // or 12.5, is sent as 0.
            val body = JSONObject().put("label", label.text.toString().trim())
                .put("temperature", temperature.text.toString().toIntOrNull() ?: 0).put("instant_email", instant.isChecked)
            calls.call("POST", "keywords", body) {
                // The label is cleared only in the request's callback, then the list is reloaded
                // to show the new alert.
                label.text = null
                load()
            }
        }
        // The first fetch, for each new view.
        load()
    }
}
