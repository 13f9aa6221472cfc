/*
 * Fills the shared entity header with an event's data. It tells the base which event columns to
 * read: the title, the description, the hero banner (a tablet or a smartphone one), the icon, and
 * the thread and merchant counts with their dot icons and plurals. It also adds the event loader
 * to the base's loader ids. After any load completes, the page is shown again; a failed load after
 * the title has text keeps the page and posts an indefinite snackbar. Subclasses supply the
 * layout, the tracking properties and the analytics context.
 */
package base

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.pelnono.analytics.model.OcularContext
import com.pelnono.calltoactions.PepperCallToActionsLayout
import com.tippingcanoe.promodescuentos.R
import loader.GetEventLoader
import message.MessageBar
import network.ApiLoader
import tracking.TrackingProperties

/**
 * An event's page on the entity header: the subclass binds the event row itself (threads and merchants
 * counters), this base runs the event's API loader (R.id.loader_get_event, args arg:event_id) and its errors.
 */
abstract class HeaderTabLayoutActivity : HeaderActivity() {
    var isPending = false
    var isDataAvailableForDisplay = false
    var headerTitle: String? = null
    var messageBar: MessageBar? = null
    val spannableBuilder = SpannableStringBuilder()
    val appContext: Context get() = applicationContext
    /**
     * These are the base's deal-count and voucher-count views under the names this page uses:
     * active threads and merchants.
     */
    val activeThreadsView: TextView get() = dealCountView
    val merchantsView: TextView get() = voucherCountView
    val headerLoaderCallbacks: LoaderManager.LoaderCallbacks<Int> get() = apiLoaderCallbacks

    abstract fun getLayoutId(): Int
    abstract fun getTrackingProperties(): TrackingProperties
    abstract fun getOcularContext(): OcularContext

    override fun getLayoutResId() = getLayoutId()

    /**
     * Asks super for one slot more than requested and writes the event loader into index
     * currentLoaderIdsLength. For example, a call with 0 puts R.id.loader_get_event at index 0 and
     * leaves the other slots as super returns them.
     */
    override fun getLoaderIds(currentLoaderIdsLength: Int) =
        super.getLoaderIds(currentLoaderIdsLength + 1).also { it[currentLoaderIdsLength] = R.id.loader_get_event }

    /**
     * Only the event loader id is built here, from baseContext and the loader args; every other id
     * goes to the base.
     */
    override fun onCreateApiLoader(id: Int, args: Bundle?): ApiLoader =
        if (id == R.id.loader_get_event) GetEventLoader(baseContext, args) else super.onCreateApiLoader(id, args)

    /** A load after an error shows the page again. */
    override fun onLoadComplete(loaderId: Int, loader: ApiLoader?) {
        // The loader id is ignored, so any completed load hides the empty view and shows the
        // header and content that an earlier failure may have left hidden.
        emptyView.visibility = View.GONE
        findViewById<View>(R.id.header).visibility = View.VISIBLE
        findViewById<View>(R.id.content).visibility = View.VISIBLE
    }

    /** With the header already shown, a failed load is told in the message bar. */
    override fun handleLoaderError(statusCode: Int, errorBody: Bundle?) {
        // An empty title means nothing was ever shown, so the base's error handling takes over.
        // With a title present, the page stays and only the bar reports the failure.
        if (titleView.text.isEmpty()) return super.handleLoaderError(statusCode, errorBody)
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed; the text is formatted with the
        // HTTP status code.
        val bar = Snackbar.make(findViewById(R.id.content), getString(R.string.header_load_error, statusCode), Snackbar.LENGTH_INDEFINITE)
        // The shown bar is kept in messageBar; a later error replaces the reference with a new
        // bar.
        messageBar = MessageBar(bar.apply { show() })
    }

    override fun getPlaceholderImageResId() = R.drawable.placeholder_merchant_image_92dp
    override fun getHeaderBackgroundResId() = R.drawable.bg_merchant_activity_header
    override fun getNameColumn() = "events_title"
    override fun getDescriptionColumn() = "events_description_without_line_breaks"
    override fun getPepperUrlColumn() = "events_pepper_url"
    /**
     * Tablets read the tablet-sized hero banner column; phones read the smartphone one.
     */
    override fun getHeroBannerColumn() = if (isTablet) "events_hero_banner_table_url" else "events_hero_banner_smartphone_url"
    override fun getIconColumn() = "events_icon_detail_url"
    /**
     * The base's deal counter shows this event's active threads, and its voucher counter shows the
     * merchant count, each with its own dot and plurals.
     */
    override fun getActiveDealCountColumn() = "event_statistics_active_thread_count"
    override fun getDealIconResId() = R.drawable.ic_dot_blue
    override fun getDealPluralsResId() = R.plurals.dynamic_active_threads
    override fun getActiveVoucherCountColumn() = "event_statistics_merchant_count"
    override fun getVoucherIconResId() = R.drawable.ic_dot_orange
    override fun getVoucherPluralsResId() = R.plurals.dynamic_active_merchants
    override fun getCallToActionsLayout(): PepperCallToActionsLayout = findViewById(R.id.pdn_layout_call_to_actions_view)
    override fun getImageOptions() = RequestOptions()
    override fun showMerchantInfo() {}
}
