package browser

import androidx.fragment.app.FragmentActivity
import an.Command
import an.GlobalCommandHandler

/**
 * A null URL opens nothing and returns null.
 */
object Browser {
    /** Opens the URL in the browser. */
    @JvmStatic
    fun open(activity: FragmentActivity, url: String?) = url?.let { GlobalCommandHandler(activity, null).handle(Command.OpenUrl(it)) }
}
