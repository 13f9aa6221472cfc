package history

import android.content.Context
import com.pelnono.apps.android.app.activity.SearchResultsActivity
import org.json.JSONArray

/** The queries confirmed on this device, newest first, each once; searching one puts it first and opens its results. */
object SearchHistory {
    private const val KEY = "queries"

    fun queries(context: Context): List<String> =
        JSONArray(prefs(context).getString(KEY, "[]")).let { array -> (0 until array.length()).map(array::getString) }

    fun search(context: Context, query: String) {
        // E.g. [b, a] and searching a gives [a, b]; the write is applied asynchronously.
        prefs(context).edit().putString(KEY, JSONArray(listOf(query) + queries(context).filter { it != query }).toString()).apply()
        context.startActivity(SearchResultsActivity.newIntent(context, query, 0L, 0, 0L, null, 0L, null, false, true, true))
    }

    private fun prefs(context: Context) = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
}
