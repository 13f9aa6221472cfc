package params

/** The event that the event pager shows. */
data class EventParams(val eventId: Long, val extraTrackingInformation: String?)
