package steps

/** The multi-step form's steps, in order. */
enum class SubmissionStep { ESSENTIALS_STEP, DETAILS_STEP }
