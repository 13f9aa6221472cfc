/*
 * Defines the app-wide commands and analytics events that screens produce, and carries them out.
 * GlobalCommandHandler maps each Command to an activity start or a toast on the FragmentActivity
 * it holds. TrackingEvent.send turns an event into a Firebase Analytics log with a Bundle of its
 * fields. ExplorationViewModel holds a screen's filter state as LiveData: a set of enabled filter
 * ids, which updateFilter replaces with a new set on each change.
 */
package an

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelnono.apps.android.app.activity.DealThreadActivity
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.pelnono.presentation.signin.SignInActivity
import com.pelnono.presentation.thread.ThreadListActivity
import go.ThreadListAction
import javax.inject.Inject

/** App-wide commands that screens hand to the GlobalCommandHandler. */
sealed class Command {
    data class OpenThread(val threadId: Long, val threadTypeId: Long, val atComments: Boolean) : Command()
    data class OpenUrl(val url: String) : Command()
    data class OpenList(val criteria: Criteria) : Command()
    object SignIn : Command()
    data class ShowMessage(val text: String) : Command()
}

/** An analytics event. */
sealed class TrackingEvent(private val name: String) {
    data class ItemClicked(val itemId: Long, val itemType: String, val referrer: String?, val extra: Any?) : TrackingEvent("item_clicked")
    data class ItemShown(val itemId: Long, val itemType: String, val referrer: String?) : TrackingEvent("item_shown")
    /**
     * send puts every property as a string, whatever its type, so put("page", 2) logs page as "2".
     */
    data class Screen(val properties: Map<String, Any>) : TrackingEvent("screen_event")

    /** Builds a screen's event, property by property. */
    class Builder {
        private val properties = LinkedHashMap<String, Any>()
        fun put(key: String, value: Any) = apply { properties[key] = value }
        fun build() = Screen(properties)
    }

    fun send(activity: Activity) {
        // ItemClicked and ItemShown share one Bundle layout of id, type and referrer, and the
        // extra of ItemClicked is not put in it. The Screen branch returns after logging its own
        // properties, so it never reaches the item Bundle below.
        val (id, type, referrer) = when (this) {
            is ItemClicked -> Triple(itemId, itemType, referrer)
            is ItemShown -> Triple(itemId, itemType, referrer)
            is Screen -> return FirebaseAnalytics.getInstance(activity).logEvent(name, Bundle().apply { properties.forEach { (k, v) -> putString(k, v.toString()) } })
        }
        FirebaseAnalytics.getInstance(activity).logEvent(name, Bundle().apply {
            putLong("item_id", id)
            putString("item_type", type)
            // A null referrer is put as a null string value, so the key is still present in the
            // Bundle.
            putString("referrer", referrer)
        })
    }
}

/** Runs commands for a screen: opens threads, lists, links and sign-in, and shows messages. */
class GlobalCommandHandler(private val activity: FragmentActivity, private val view: View?) {

    fun handle(command: Command) {
        when (command) {
            is Command.OpenThread -> activity.startActivity(
                Intent(activity, DealThreadActivity::class.java)
                    .putExtra(DealThreadActivity.EXTRA_THREAD_ID, command.threadId)
                    .putExtra(DealThreadActivity.EXTRA_THREAD_TYPE_ID, command.threadTypeId)
                    .putExtra(EXTRA_AT_COMMENTS, command.atComments)
            )
            is Command.OpenUrl -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(command.url)))
            is Command.OpenList -> activity.startActivity(
                Intent(activity, ThreadListActivity::class.java)
                    .putExtra("com.pelnono.presentation.extra:exploration_definition", ExplorationDefinition.SingleList(command.criteria) as android.os.Parcelable)
            )
            // SignIn is an object, so it is matched by equality rather than with is.
            Command.SignIn -> activity.startActivity(Intent(activity, SignInActivity::class.java))
            is Command.ShowMessage -> Toast.makeText(activity, command.text, Toast.LENGTH_LONG).show()
        }
    }

    class Factory @Inject constructor() {
        fun create(activity: FragmentActivity, fragmentManager: FragmentManager, owner: LifecycleOwner, view: View?) =
            GlobalCommandHandler(activity, view)
    }

    companion object {
        /**
         * Key of the boolean extra that OpenThread adds for DealThreadActivity, set from
         * atComments.
         */
        const val EXTRA_AT_COMMENTS = "com.tippingcanoe.promodescuentos.extra:at_comments"
    }
}

/** The screen's filter choices, shared by its lists: the actions for them, and the filters turned on by id. */
class ExplorationViewModel @Inject constructor() : ViewModel() {
    val actions = MutableLiveData<ThreadListAction>()
    val enabledFilters = MutableLiveData<Set<Long>>(emptySet())

    fun updateFilter(filterId: Long, setEnabled: Boolean) {
        // Builds a new set rather than mutating the old one, so observers receive a new value.
        // Turning on an id that is already on, or off one that is already off, gives an equal set.
        // For example, {3} with 5 turned on gives {3, 5}, and then 3 turned off gives {5}. The !!
        // relies on the value never being set to null; it starts as emptySet().
        enabledFilters.value = enabledFilters.value!!.let { if (setEnabled) it + filterId else it - filterId }
    }

    /** A history item is a saved filter: selecting it turns that filter on or off. */
    fun selectHistoryItem(id: Long, enabled: Boolean) = updateFilter(id, enabled)
}
