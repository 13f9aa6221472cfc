package bridge

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnono.presentation.settings.ThreadSettingsActivity
import javax.inject.Inject

/** Opens the app's other screens. */
class ActivityBridge @Inject constructor() {
    fun openThreadSettings(activity: FragmentActivity) = activity.startActivity(Intent(activity, ThreadSettingsActivity::class.java))

    /** The full deal form. */
    fun createThreadSubmissionIntent(activity: FragmentActivity): Intent? =
        Intent().setClassName(activity, "com.pelnono.apps.android.presentation.submissionform.PostDealActivity")
}
