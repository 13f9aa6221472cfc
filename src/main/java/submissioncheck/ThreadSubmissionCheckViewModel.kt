package submissioncheck

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import an.Command
import bp.ThreadDisplayModel.ThreadDataHolder
import bp.parseThread
import com.pelnono.presentation.model.ThreadSubmissionUserPreFilledFields
import com.pelnono.presentation.thread.ThreadType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask

/**
 * Idle is before any check, or after one that found nothing; Found keeps the link it checked.
 */
sealed class CheckState {
    object Idle : CheckState()
    object Checking : CheckState()
    data class Found(val link: String, val thread: ThreadDataHolder) : CheckState()
    data class Error(val code: Int) : CheckState()
}

/**
 * The check before posting a deal or voucher: the link is checked against the API, and a thread
 * already posted with it is shown; then the user goes on to the form with the link and what the
 * check found (its image, its voucher code) pre-filled.
 */
class ThreadSubmissionCheckViewModel @Inject constructor(private val application: Application) : ViewModel() {
    /** OpenForm or a Command for the activity, one at a time; null once handled. */
    @JvmField
    val events = MutableLiveData<Any?>()
    val state = MutableLiveData<CheckState>(CheckState.Idle)

    /** An unchecked link is checked first; an empty or already-shown one goes on to the form. */
    fun onContinue(link: String, voucher: Boolean) {
        // A found thread only counts while the link is unchanged, so an edited link is checked
        // again.
        val found = (state.value as? CheckState.Found)?.takeIf { it.link == link }?.thread
        // An empty link skips the check and opens the form with no URL.
        if (link.isEmpty() || found != null) return goOn(link, voucher, found)
        state.value = CheckState.Checking
        viewModelScope.launch {
            val task = ApiTask(application, "GET", "threads/check?url=" + Uri.encode(link), null)
            // The call runs on IO; state is then set back on the main thread.
            val code = withContext(Dispatchers.IO) { task.execute() }
            val thread = if (code == 1) task.result.optJSONObject("thread")?.let(::parseThread) else null
            // A success with no thread returns to Idle and opens the form at once; a found thread
            // waits for the user.
            state.value = if (code != 1) CheckState.Error(code) else if (thread != null) CheckState.Found(link, thread) else CheckState.Idle
            if (code == 1 && thread == null) goOn(link, voucher, null)
        }
    }

    private fun goOn(link: String, voucher: Boolean, found: ThreadDataHolder?) {
        // An empty link becomes a null URL.
        val url = link.ifEmpty { null }
        // The found thread's image is the only pre-filled one; with no thread, the list is empty.
        val images = listOfNotNull(found?.imageUrl)
        events.value = if (voucher) OpenForm(ThreadType.VOUCHER.id, ThreadSubmissionUserPreFilledFields.Voucher(url, found?.voucherCode, images))
        else OpenForm(ThreadType.DEAL.id, ThreadSubmissionUserPreFilledFields.Deal(url, images))
    }

    fun onThreadClicked(thread: ThreadDataHolder) {
        events.value = Command.OpenThread(thread.id, thread.typeId, false)
    }

    fun onEventHandled() {
        // Cleared so a re-observing activity does not act on the same event twice.
        events.value = null
    }

    /** Go on to the deal (1) or voucher (2) form. */
    data class OpenForm(val threadTypeId: Long, val preFilledFields: ThreadSubmissionUserPreFilledFields)
}
