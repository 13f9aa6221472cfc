package common

import androidx.fragment.app.FragmentActivity
import an.Command
import an.GlobalCommandHandler
import kotlinx.coroutines.flow.FlowCollector

/** Runs a group page's view-model events (open a link, a thread...) on the activity. */
class GroupEventsCollector(private val activity: FragmentActivity) : FlowCollector<Command> {
    /**
     * Each event gets a new handler bound to the activity, with nothing kept between events.
     */
    override suspend fun emit(value: Command) = GlobalCommandHandler(activity, null).handle(value)
}
