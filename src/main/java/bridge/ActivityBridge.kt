/*
 * Builds and starts intents for other screens. Thread settings and the profile editor are started
 * directly. The deal submission form is instead returned as an intent for the caller to start,
 * with thread type DEAL and navigation source HOME as Parcelable extras.
 */
package bridge

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnono.apps.android.presentation.submissionform.PostDealActivity
import com.pelnono.presentation.submissionform.SubmissionFormNavigationSource
import com.pelnono.presentation.settings.ThreadSettingsActivity
import com.pelnono.presentation.thread.ThreadType
import javax.inject.Inject

/** Opens the app's other screens. */
class ActivityBridge @Inject constructor() {
    /**
     * This starts at once on the given activity; unlike createThreadSubmissionIntent, the caller
     * gets no intent back.
     */
    fun openThreadSettings(activity: FragmentActivity) = activity.startActivity(Intent(activity, ThreadSettingsActivity::class.java))

    /** The full deal form. */
    fun createThreadSubmissionIntent(activity: FragmentActivity): Intent? =
        Intent(activity, PostDealActivity::class.java)
            .putExtra("com.tippingcanoe.promodescuentos.extra:thread_type", ThreadType.DEAL as android.os.Parcelable)
            .putExtra("com.tippingcanoe.promodescuentos.extra:navigation_source", SubmissionFormNavigationSource.HOME as android.os.Parcelable)

    /** The signed-in user's profile settings: the profile editor, whose save reloads the profile. */
    fun openSettings(activity: android.app.Activity, userId: Long) =
        com.pelnono.apps.android.app.activity.AdvancedUserProfileEditionActivity.launch(activity, userId)
}
