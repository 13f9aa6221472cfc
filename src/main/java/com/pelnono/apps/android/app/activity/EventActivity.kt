/*
 * Shows one event's header screen. The event id comes from the launching intent or from saved
 * state, and a view-pager fragment is added under a fixed tag to hold the body. A cursor loader
 * then queries the event's row. When that row arrives, onLoadFinished fills the banner, logo,
 * title, description, statistics and dashboard logos, and starts or stops a countdown to the start
 * date. The first result after creation, or after a new id, starts a second loader run by the base
 * activity's header callbacks, guarded by isPending. onNewIntent swaps the id in place, onPause
 * stops the countdown ticks, and the refresh and retry actions rerun initEventLoader.
 */
package com.pelnono.apps.android.app.activity

import countdown.CountdownHandler
import countdown.EventContract

import coil.Coil
import coil.request.ImageRequest

import logging.Logger
import diagnostics.LogCategory

import contract.PepperContract

import scope.ActivityScope

import base.HeaderTabLayoutActivity

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import analytics.AnalyticsHelper
import binding.ViewModelBindings
import browser.Browser
import com.pelnono.apps.android.app.di.ViewModelFactory
import fragment.EventViewPagerFragment
import injection.Injector
import javax.inject.Inject
import insets.WindowInsetsHandler
import loader.ContentCursorLoader
import message.MessageBar
import params.EventParams
import tracking.TrackingProperties
import ui.ViewUtils
import viewmodel.EventViewModel

import com.pelnono.analytics.model.OcularContext
import com.tippingcanoe.promodescuentos.R
import com.pelnono.calltoactions.PepperCallToActionsButton
import com.pelnono.calltoactions.PepperCallToActionsLayout

import scoping.ScopeProvider

/**
 * Acts as its own loader callback for the event query, while the header loader uses the base
 * class's headerLoaderCallbacks instead.
 */
class EventActivity : HeaderTabLayoutActivity(), LoaderManager.LoaderCallbacks<Cursor>, EventContract, ScopeProvider {
    /**
     * Id of the shown event, -1 until it is read from the intent or saved state; later it is
     * overwritten from the loaded row's events_id column.
     */
    var eventId: Long = -1

    @Inject lateinit var viewModelFactory: ViewModelFactory
    var activityScope: ActivityScope? = null
    var viewPagerFragment: EventViewPagerFragment? = null

    var countdownHandler: CountdownHandler? = null
    var isLoaded: Boolean = false

    var dashboardLogoView: ImageView? = null
    var countdownView: TextView? = null
    @JvmField var callToActionsLayout: PepperCallToActionsLayout? = null

    /**
     * isPending starts true so the first event-query result starts the header loader once. While
     * isTablet is false, the URL picks below take the smartphone columns.
     */
    init {
        isPending = true
        isTablet = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so viewModelFactory is ready for initViewModel below.
        Injector.inject(this)
        super.onCreate(savedInstanceState)

        val fragmentManager = supportFragmentManager
        // After recreation the fragment manager has already restored the pager fragment, so it is
        // found by its tag instead of being added a second time.
        if (savedInstanceState != null) {
            viewPagerFragment = fragmentManager.findFragmentByTag("EventViewPagerFragment") as EventViewPagerFragment?
        } else {
            val extras = intent.extras
            if (extras != null) {
                // Missing extras give id -1 and tab 1, and these go unchanged into the fragment's
                // arguments.
                eventId = extras.getLong("com.tippingcanoe.promodescuentos.extra:event_id", -1)
                val tab = extras.getInt("com.tippingcanoe.promodescuentos.extra:tab", 1)
                val extraTrackingInfo = extras.getString("com.tippingcanoe.promodescuentos.extra:extra_tracking_information")
                viewPagerFragment = EventViewPagerFragment().apply {
                    arguments = bundleOf(
                        "arg:event_id" to this@EventActivity.eventId,
                        "arg:selected_tab" to tab,
                        "arg:extra_tracking_information" to extraTrackingInfo
                    )
                }
                fragmentManager.beginTransaction().run {
                    add(R.id.pfl_container, viewPagerFragment!!, "EventViewPagerFragment")
                    commit()
                }
            } else {
                // Without extras there is no event to show. finish() makes isFinishing true, so
                // the check below returns before any views or loaders are set up.
                finish()
            }
        }
        if (isFinishing) {
            return
        }

        initViewModel()

        // The saved id is read here, so the restored case ends with the id written by
        // onSaveInstanceState rather than the initial -1.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("state:event_id", -1)
        }

        callToActionsLayout = findViewById(R.id.pdn_layout_call_to_actions_view)
        val retryButton: PepperCallToActionsButton = findViewById(R.id.pdn_btn_retry)
        retryButton.setOnClickListener { onRetry() }

        countdownView = findViewById(R.id.pdl_tv_countdown)
        dashboardLogoView = findViewById(R.id.pdl_iv_dashboard_logos)

        // The countdown stays hidden until a loaded start date lies in the future.
        countdownView!!.visibility = View.GONE
        ViewCompat.setOnApplyWindowInsetsListener(dashboardLogoView!!, WindowInsetsHandler(this, 1))

        val loaderManager: LoaderManager = LoaderManager.getInstance(this)
        // initLoader reuses an existing loader for this id and then ignores the args, so args are
        // built only when no loader exists yet; for a new loader, onCreateLoader reads
        // arg:event_id from them.
        if (loaderManager.getLoader<Cursor>(R.id.loader_query_event) == null) {
            val args: Bundle = Bundle(1)
            args.putLong("arg:event_id", eventId)
            loaderManager.initLoader(R.id.loader_query_event, args, this)
        } else {
            loaderManager.initLoader(R.id.loader_query_event, null, this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the id, which onNewIntent or the loaded row may have changed, for the restore
        // branch of onCreate.
        outState.putLong("state:event_id", eventId)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.debug(LogCategory.LEGACY_JAVA, "EventActivity", "onNewIntent() intent = $intent", null)
        val extras: Bundle? = intent.extras
        if (extras != null && extras.containsKey("com.tippingcanoe.promodescuentos.extra:event_id")) {
            val newEventId: Long = extras.getLong("com.tippingcanoe.promodescuentos.extra:event_id", -1L)
            // A missing key gives -1 and an unchanged id does nothing, so only a real change
            // reloads. The pager fragment must already exist, because its view model receives the
            // new params.
            if (eventId != newEventId && newEventId > -1L) {
                eventId = newEventId
                val trackingExtra: String? = extras.getString("com.tippingcanoe.promodescuentos.extra:extra_tracking_information")
                viewPagerFragment!!.viewModel.params.value = EventParams(eventId, trackingExtra)
                // Setting isPending again makes the next query result start a header loader for
                // the new id.
                isPending = true
                val loaderManager: LoaderManager = LoaderManager.getInstance(this)
                val args: Bundle = Bundle(1)
                args.putLong("arg:event_id", eventId)
                // restartLoader, unlike initLoader, drops the loader built for the old id. The new
                // args then reach onCreateLoader. The old event's header loader is dropped too, so
                // the next initEventLoader builds one for the new id.
                loaderManager.destroyLoader(R.id.loader_get_event)
                loaderManager.restartLoader(R.id.loader_query_event, args, this)
            }
        }
    }

    override fun onRetry() {
        // Reruns initEventLoader. If the header loader still exists, initLoader hands back that
        // loader with its last result instead of starting a new load.
        initEventLoader()
    }

    // Loads the header data through the callbacks of the base activity.
    fun initEventLoader() {
        val args: Bundle = Bundle(1)
        args.putLong("arg:event_id", eventId)
        LoaderManager.getInstance(this).initLoader(R.id.loader_get_event, args, headerLoaderCallbacks)
    }

    private fun initViewModel() {
        // The view model is scoped to this activity, built by the injected factory, and then bound
        // through ViewModelBindings.
        val eventViewModel: EventViewModel = ViewModelProvider(this, viewModelFactory).get(
            EventViewModel::class.java
        )
        ViewModelBindings.bind(this, eventViewModel)
    }

    override fun getTrackingProperties(): TrackingProperties {
        // Names the screen and adds the current eventId under event_id, so the value sent reflects
        // any id change made by onNewIntent or by the loaded row.
        val properties: TrackingProperties = AnalyticsHelper.createProperties("screen_name", "event")
        properties.put(eventId, "event_id")
        return properties
    }

    override fun getOcularContext(): OcularContext {
        // Built from the same properties, so both tracking forms carry the same screen name and
        // event id.
        return getTrackingProperties().toOcularContext()
    }

    override fun onPause() {
        // Copying the field to a local lets Kotlin smart-cast it. The cancel flag, together with
        // removing queued TICK messages, stops further countdown updates while paused.
        val countdownHandler: CountdownHandler? = this.countdownHandler
        if (countdownHandler != null) {
            countdownHandler.isCancelled = true
            countdownHandler.removeMessages(CountdownHandler.TICK)
        }
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_header_tab_layout, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to super.onOptionsItemSelected, so the base class also sees
        // each item.
        when (item.itemId) {
            R.id.action_refresh -> {
                // Refresh reruns the header loader and asks analytics to refresh the pager's
                // current child fragment; without a pager only a debug line is logged.
                initEventLoader()
                val fragment: EventViewPagerFragment? = viewPagerFragment
                if (fragment != null) {
                    AnalyticsHelper.refreshCurrentFragment(fragment, fragment.currentFragment())
                } else {
                    Logger.debug(LogCategory.LEGACY_JAVA, "EventActivity", "refreshDataForCurrentFragment: mFragment is null!", null)
                }
            }
            // pepperUrl is filled from a loaded row. While it is empty, this item logs an error
            // instead of opening a browser.
            R.id.action_view -> if (!TextUtils.isEmpty(pepperUrl)) {
                Browser.open(this, pepperUrl)
            } else {
                Logger.error(LogCategory.LEGACY_JAVA, "EventActivity", "openEventInBrowser() mPepperUrl is null.")
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            // Only the event query is built here; the header loader id is served by
            // headerLoaderCallbacks. The selection binds the id as a string, so id 42 queries
            // events_id = '42'. args must be non-null, which holds because every call in this
            // class that can create this loader passes them.
            R.id.loader_query_event -> return ContentCursorLoader(
                baseContext,
                PepperContract.EVENTS_URI,
                arrayOf(
                    "events_id",
                    "events_title",
                    "events_description_without_line_breaks",
                    "events_start_date",
                    "events_hero_banner_smartphone_url",
                    "events_hero_banner_table_url",
                    "events_icon_detail_url",
                    "events_pepper_url",
                    "events_dashboard_logos_smartphone_url",
                    "events_dashboard_logos_tablet_url",
                    "event_statistics_active_thread_count",
                    "event_statistics_merchant_count"
                ),
                "events_id = ?",
                arrayOf(args!!.getLong("arg:event_id", -1).toString()),
                null
            )
            else -> throw IllegalArgumentException("Unknown loader id: $id")
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        val id = loader.id
        when (id) {
            R.id.loader_query_event -> {
                // A null or empty cursor skips all binding but still reaches the isPending check
                // below.
                if (cursor != null && cursor.moveToFirst()) {
                    // A tablet reads the table banner column and any other device reads the
                    // smartphone one; an empty URL clears the banner image.
                    val heroBanner = cursor.getString(
                        cursor.getColumnIndex(if (isTablet) "events_hero_banner_table_url" else "events_hero_banner_smartphone_url")
                    )
                    if (!TextUtils.isEmpty(heroBanner)) {
                        val heroBannerRequest = ImageRequest.Builder(baseContext).data(heroBanner).target(heroBannerView).build()
                        Coil.imageLoader(heroBannerRequest.context).enqueue(heroBannerRequest)
                    } else {
                        heroBannerView.setImageBitmap(null)
                    }
                    // The row counts as displayable unless both statistics columns are null. For
                    // example, a null active count with a merchant count of 3 gives true.
                    isDataAvailableForDisplay = !(cursor.isNull(cursor.getColumnIndex("event_statistics_active_thread_count")) &&
                        cursor.isNull(cursor.getColumnIndex("event_statistics_merchant_count")))
                    if (!isDataAvailableForDisplay) {
                        Logger.debug(LogCategory.LEGACY_JAVA, "HeaderTabLayoutActivity", "bindFields() isDataAvailableForDisplay() = false", null)
                    } else {
                        val eventLogoUrl = cursor.getString(cursor.getColumnIndex("events_icon_detail_url"))
                        val eventLogoRequest = ImageRequest.Builder(appContext).data(eventLogoUrl).target(iconView).build()
                        Coil.imageLoader(eventLogoRequest.context).enqueue(eventLogoRequest)
                        pepperUrl = cursor.getString(cursor.getColumnIndex("events_pepper_url"))
                        headerTitle = cursor.getString(cursor.getColumnIndex("events_title"))
                        titleView.text = headerTitle
                        val eventDescription = cursor.getString(cursor.getColumnIndex("events_description_without_line_breaks"))
                        if (!TextUtils.isEmpty(eventDescription)) {
                            descriptionView.text = eventDescription
                            descriptionView.visibility = View.VISIBLE
                        } else {
                            descriptionView.visibility = View.GONE
                        }
                        ViewUtils.setCompoundDrawable(this, activeThreadsView, R.drawable.ic_dot_blue)
                        val activeThreadCount = cursor.getInt(cursor.getColumnIndex("event_statistics_active_thread_count"))
                        val activeThreadCountText = activeThreadCount.toString()
                        // spannableBuilder is shared and cleared before each count. The span
                        // covers as many leading characters as the count has digits: 12 threads
                        // styles characters 0 to 2, which is the number only where the plural
                        // string starts with it.
                        spannableBuilder.clear()
                        spannableBuilder.append(resources.getQuantityString(R.plurals.dynamic_active_threads, activeThreadCount, activeThreadCountText))
                        spannableBuilder.setSpan(
                            TextAppearanceSpan(this, R.style.PepperPagesDescription_Light_Summary_Large_Light),
                            0,
                            activeThreadCountText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        activeThreadsView.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
                        ViewUtils.setCompoundDrawable(this, merchantsView, R.drawable.ic_dot_orange)
                        val merchantCount = cursor.getInt(cursor.getColumnIndex("event_statistics_merchant_count"))
                        val merchantCountText = merchantCount.toString()
                        spannableBuilder.clear()
                        spannableBuilder.append(resources.getQuantityString(R.plurals.dynamic_active_merchants, merchantCount, merchantCountText))
                        spannableBuilder.setSpan(
                            TextAppearanceSpan(this, R.style.PepperPagesDescription_Light_Summary_Large_Light),
                            0,
                            merchantCountText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        merchantsView.setText(spannableBuilder, TextView.BufferType.SPANNABLE)

                        // Once data arrives, a shown message bar is dismissed and the
                        // call-to-actions layout is made visible again.
                        val shownMessageBar: MessageBar? = messageBar
                        if (shownMessageBar != null) {
                            shownMessageBar.dismiss()
                            messageBar = null
                            callToActionsLayout?.visibility = View.VISIBLE
                        }
                        // eventId follows the row, which is the one matching the queried id.
                        eventId = cursor.getLong(cursor.getColumnIndex("events_id"))
                        var dashboardLogoUrl = cursor.getString(
                            cursor.getColumnIndex(if (isTablet) "events_dashboard_logos_tablet_url" else "events_dashboard_logos_smartphone_url")
                        )
                        // Tablets fall back to the smartphone logo URL when their own is empty; an
                        // empty result hides the logo view.
                        if (isTablet && TextUtils.isEmpty(dashboardLogoUrl)) {
                            dashboardLogoUrl = cursor.getString(cursor.getColumnIndex("events_dashboard_logos_smartphone_url"))
                        }
                        if (TextUtils.isEmpty(dashboardLogoUrl)) {
                            dashboardLogoView!!.visibility = View.GONE
                        } else {
                            dashboardLogoView!!.visibility = View.VISIBLE
                            val dashboardLogoRequest = ImageRequest.Builder(baseContext).data(dashboardLogoUrl).target(dashboardLogoView!!).build()
                            Coil.imageLoader(dashboardLogoRequest.context).enqueue(dashboardLogoRequest)
                        }
                        val startDateTimestamp = cursor.getLong(cursor.getColumnIndex("events_start_date"))
                        // For example, now at 5,000 ms with a start of 8,000 ms starts or restarts
                        // the countdown toward 8,000 and shows it, while a start of 4,000 stops
                        // it. A single handler is created lazily and reused across results.
                        if (System.currentTimeMillis() < startDateTimestamp) {
                            var countdownHandler: CountdownHandler? = this.countdownHandler
                            if (countdownHandler == null) {
                                countdownHandler = CountdownHandler(this, resources)
                                this.countdownHandler = countdownHandler
                            }
                            countdownHandler.start(startDateTimestamp)
                            countdownView!!.visibility = View.VISIBLE
                        } else {
                            val handler: CountdownHandler? = this.countdownHandler
                            // A handler that is already cancelled, for example by onPause, is left
                            // as is. Otherwise it is cancelled, its TICK messages are removed and
                            // the field is cleared, so a later future date creates a fresh
                            // handler.
                            if (handler != null && !handler.isCancelled) {
                                handler.isCancelled = true
                                handler.removeMessages(CountdownHandler.TICK)
                                countdownHandler = null
                            }
                            countdownView!!.visibility = View.GONE
                        }
                    }
                }
                // isPending resets on the first result whatever its content, so the header loader
                // starts once per created activity or id change, not on each redelivery.
                if (isPending) {
                    isPending = false
                    initEventLoader()
                }
                return
            }
            else -> throw IllegalArgumentException("Unknown loader id: $id")
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        val id = loader.id
        when (id) {
            // No cursor is kept after onLoadFinished, so there is nothing to release on reset.
            R.id.loader_query_event -> return
            else -> throw IllegalArgumentException("Unknown loader id: $id")
        }
    }

    override fun setTitle(title: String?) {
        // The title text goes to the countdown view, not to the header title view.
        countdownView!!.text = title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_event
    }

    override fun getScope(): ActivityScope? {
        // Returns the field as is, which stays null until something assigns it.
        return activityScope
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
