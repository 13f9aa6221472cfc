package screen

import an.TrackingEvent

/** A screen with an analytics event of its own. */
interface TrackedScreen {
    fun getAnalyticsEvent(): TrackingEvent
    /**
     * The builder lets a caller add properties before building the event.
     */
    fun getAnalyticsBuilder(): TrackingEvent.Builder
}
