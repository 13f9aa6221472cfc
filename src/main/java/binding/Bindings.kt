package binding

import androidx.lifecycle.Lifecycle
import com.pelnono.apps.android.app.activity.EventActivity
import com.pelnono.apps.android.app.activity.GroupDiscussionsActivity
import core.ActionObserver
import discussions.DiscussionsViewModel
import params.EventParams
import util.LiveDataObservers
import viewmodel.EventViewModel

object ActivityBinder {
    /** The view model's actions run on the activity while it is resumed. */
    @JvmStatic
    fun bind(activity: GroupDiscussionsActivity, viewModel: DiscussionsViewModel) =
        LiveDataObservers.observeAtLeast(activity, Lifecycle.State.RESUMED, viewModel.action, ActionObserver(activity))
}

object ViewModelBindings {
    /** The event pager follows the view model's params: the first are the activity's event. */
    @JvmStatic
    fun bind(activity: EventActivity, viewModel: EventViewModel) {
        // Params are set only when none exist yet, so a recreated activity keeps the view model's
        // current params. An eventId below 0 means there is no event.
        if (viewModel.params.value == null && activity.eventId > -1) {
            // A missing tracking extra gives null.
            viewModel.params.value = EventParams(activity.eventId, activity.intent.getStringExtra("com.tippingcanoe.promodescuentos.extra:extra_tracking_information"))
        }
    }
}
