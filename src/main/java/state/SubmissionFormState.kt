package state

import postdeal.DealField
import steps.SubmissionStep

/** The multi-step form: its step, the field the API refused, and whether a post is under way. */
data class SubmissionFormState(
    @JvmField val step: SubmissionStep = SubmissionStep.ESSENTIALS_STEP,
    @JvmField val error: DealField? = null,
    @JvmField val busy: Boolean = false
)
