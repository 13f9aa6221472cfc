/*
 * Holds the submission form's state in a StateFlow and sends one-off events through a buffered
 * channel. post marks the form busy and saves the thread in viewModelScope. On an invalid field it
 * moves to that field's step, otherwise it emits the outcome. requestExit emits an Exit for the
 * screen to handle.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import postdeal.DealField
import postdeal.DealFields
import postdeal.PostOutcome
import postdeal.saveThread
import state.SubmissionFormState
import steps.SubmissionStep

/** The multi-step deal or voucher form: its steps, the exit, and the post. */
class SubmissionFormViewModel @Inject constructor(private val application: Application) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(SubmissionFormState())
    /**
     * The buffer lets trySend in requestExit hold events while no collector is waiting, up to the
     * buffer's size.
     */
    private val eventChannel = Channel<Any>(Channel.BUFFERED)
    /** A PostOutcome other than Invalid, or an Exit. */
    val events = eventChannel.receiveAsFlow()

    data class Exit(val confirm: Boolean)

    fun showStep(step: SubmissionStep) {
        state.update { it.copy(step = step) }
    }

    /** Leaves the form; with confirm, the form asks first when it holds data. */
    fun requestExit(confirm: Boolean) {
        eventChannel.trySend(Exit(confirm))
    }

    fun post(voucher: Boolean, fields: DealFields) {
        state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            val outcome = saveThread(application, null, voucher, fields)
            val field = (outcome as? PostOutcome.Invalid)?.field
            // An invalid field sends the form to the step that holds it, so the error shows where
            // it can be fixed; otherwise the step stays.
            state.update { it.copy(busy = false, error = field, step = if (field != null) stepOf(field) else it.step) }
            if (field == null) eventChannel.send(outcome)
        }
    }

    /**
     * Merchant and description are on the details step; every other field is on the essentials
     * step.
     */
    private fun stepOf(field: DealField) =
        if (field == DealField.MERCHANT || field == DealField.DESCRIPTION) SubmissionStep.DETAILS_STEP else SubmissionStep.ESSENTIALS_STEP
}
