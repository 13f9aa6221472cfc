package core

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import an.Command
import an.GlobalCommandHandler

/** Runs a screen view model's actions (open a link, a thread, a list...) on the activity. */
class ActionObserver(private val activity: FragmentActivity) : Observer<Command?> {
    override fun onChanged(value: Command?) {
        // A null command is ignored.
        value?.let { GlobalCommandHandler(activity, null).handle(it) }
    }
}

/** A screen event's builder, started with one property. */
object ScreenEvents {
    @JvmStatic
    fun create(key: String, value: String) = an.TrackingEvent.Builder().put(key, value)
}

/** Opens the merchant's own site (mode 0) or shares the merchant's page (mode 1). */
class MerchantHeaderClickListener(private val activity: com.pelnono.apps.android.app.activity.MerchantActivity, private val mode: Int) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        if (mode == 0) {
            // Without an external URL the tap does nothing. Opening goes through the view model's
            // action like any other command.
            activity.merchantExternalUrl?.let { activity.viewModel.action.value = Command.OpenUrl(it) }
        } else {
            // Any mode but 0 shares. The share prefers the page URL, falls back to the external
            // one, and does nothing when both are null.
            val url = activity.pepperUrl ?: activity.merchantExternalUrl ?: return
            val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_SUBJECT, activity.title).putExtra(android.content.Intent.EXTRA_TEXT, url)
            activity.startActivity(android.content.Intent.createChooser(send, null))
        }
    }
}

/** A bundle of the capacity given, holding one long. */
object BundleBuilder {
    @JvmStatic
    fun withLong(capacity: Int, key: String, value: Long) = android.os.Bundle(capacity).apply { putLong(key, value) }
}
