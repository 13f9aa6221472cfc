package postdeal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelnono.presentation.thread.ThreadType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask

/** The full form's state: a title of its own (none: the screen's), the edited thread once loaded, the refused field. */
data class ThreadState(val title: String? = null, val loaded: DealFields? = null, val error: DealField? = null, val busy: Boolean = false)

/** The deal or voucher posted or edited in the full form. */
class ThreadViewModel @Inject constructor(private val application: Application) : ViewModel() {
    private val mutableState = MutableStateFlow(ThreadState())
    val state: StateFlow<ThreadState> = mutableState
    /**
     * BUFFERED holds events sent while nothing collects. With receiveAsFlow, each event goes to
     * only one collector.
     */
    private val eventChannel = Channel<Any>(Channel.BUFFERED)
    /** A PostOutcome other than Invalid, or OPEN_GALLERY. */
    val events = eventChannel.receiveAsFlow()
    var threadId: Long? = null
    var threadTypeId = ThreadType.DEAL.id

    /** Follows the type (1 deal, 2 voucher); an edited thread is loaded once. */
    fun reload(threadTypeId: Long) {
        this.threadTypeId = threadTypeId
        // A new thread only records the type; there is nothing to load.
        val id = threadId ?: return
        // Skipped once the thread is loaded or while a load runs. A failed load leaves loaded
        // null, so the next reload tries again.
        if (state.value.loaded != null || state.value.busy) return
        // busy is set before the launch, so a second reload call right away returns at the check
        // above.
        mutableState.update { it.copy(busy = true) }
        viewModelScope.launch {
            val task = ApiTask(application, "GET", "threads/$id", null)
            val code = withContext(Dispatchers.IO) { task.execute() }
            mutableState.update { it.copy(busy = false, loaded = if (code == 1) dealFields(task.result) else null) }
            if (code != 1) eventChannel.send(PostOutcome.Failed(code))
        }
    }

    fun post(fields: DealFields) {
        // Clears the last refused field as soon as a new attempt starts.
        mutableState.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            val outcome = saveThread(application, threadId, threadTypeId == ThreadType.VOUCHER.id, fields)
            mutableState.update { it.copy(busy = false, error = (outcome as? PostOutcome.Invalid)?.field) }
            // Invalid is kept only in the state, as error; every other outcome goes out once as an
            // event.
            if (outcome !is PostOutcome.Invalid) eventChannel.send(outcome)
        }
    }

    /** A picture was picked: the gallery manager shows it. */
    fun addPicture() {
        eventChannel.trySend(OPEN_GALLERY)
    }

    /** A picture was taken from a link: the gallery manager shows it too. */
    fun dealUrlFound() {
        eventChannel.trySend(OPEN_GALLERY)
    }

    companion object {
        const val OPEN_GALLERY = "open_gallery"
    }
}
