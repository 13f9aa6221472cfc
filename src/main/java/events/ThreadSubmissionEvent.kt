package events

/**
 * eventName is the string sent, so renaming the constant keeps it unchanged.
 */
enum class AnalyticsEventType(val eventName: String) { THREAD_SUBMISSION_SCREEN_VIEW("thread_submission_screen_view") }

enum class ParamKey(val key: String) { THREAD_TYPE_ID("thread_type_id") }

/** A thread-submission event with its parameters and the screen it happened on. */
class ThreadSubmissionEvent(val type: AnalyticsEventType, val parameters: Map<ParamKey, String>, val screenName: String)
