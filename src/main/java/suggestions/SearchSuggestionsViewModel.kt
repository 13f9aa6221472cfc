package suggestions

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import history.SearchHistory
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask
import zo.objects

/** Suggestions for the query being typed: the past queries that hold it, then the titles of the threads that match it. */
class SearchSuggestionsViewModel @Inject constructor(private val application: Application) : ViewModel() {
    val suggestions = MutableLiveData<List<String>>(emptyList())

    /** The confirmed query whose results are to open; null once opened. */
    val confirmed = MutableLiveData<String?>()
    private var lookup: Job? = null

    fun submitNewQuery(query: String) {
        // Cancels the earlier lookup, so a slow answer for an old query cannot overwrite this one.
        lookup?.cancel()
        val past = SearchHistory.queries(application).filter { it.contains(query, ignoreCase = true) }
        // Past queries show at once. Every string contains "", so a blank query lists every past
        // query.
        suggestions.value = past
        if (query.isBlank()) return
        lookup = viewModelScope.launch {
            val task = ApiTask(application, "GET", "threads?limit=5&query=" + Uri.encode(query), null)
            // On failure, only the past queries stay.
            if (withContext(Dispatchers.IO) { task.execute() } != 1) return@launch
            // Past queries come first, then up to 5 thread titles; distinct() keeps each string at
            // its first place.
            suggestions.value = (past + task.result.optJSONArray("threads").objects().map { it.getString("title") }).distinct()
        }
    }

    fun onQueryConfirmed(query: String) {
        confirmed.value = query
    }
}
