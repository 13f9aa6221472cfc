/*
 * Loads a thread list from the API and turns the answer into adapter rows, then keeps those rows
 * in step with the actions taken on them. loadThreads builds a query from the criteria and time
 * frame, and runs an ApiTask on the IO dispatcher. read then parses the threads and the extras
 * (banners, sponsored items and ad slots, each with a position), and render merges them into one
 * row list that it publishes as ThreadState.Loaded. Row actions call the server through
 * ThreadCalls or ApiTask. Their answers go through update, which rewrites the threads or extras
 * and renders again. Commands and events meet in the navigation stream, one value at a time, and
 * the screen resets that stream to null. The criteria and time frame are kept in the
 * SavedStateHandle, so they survive recreation.
 */
package zo

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import an.Command
import an.TrackingEvent
import bp.ThreadDisplayModel
import bp.ThreadDisplayModel.ThreadDataHolder
import bp.nullIfEmpty
import bp.parseThread
import com.pelnono.apps.android.tools.AccountUtils
import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.Destination
import com.pelnono.presentation.thread.ThreadType
import com.pelnono.presentation.thread.hottest.TimeFrame
import com.tippingcanoe.promodescuentos.R
import display.DisplayText
import display.ImageUrl
import dp.TimeFrameSelectorDisplayModel
import en.FooterItems
import en.ListItem
import en.ThreadItems
import fp.SponsoredItemDisplayModel
import fp.SponsoredItemDisplayModel.SponsoredItemDataHolder
import go.ThreadListAction
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mo.PriceComparisonProductDisplayModel
import org.json.JSONArray
import org.json.JSONObject
import pricecomparison.PriceComparisonProduct
import pricecomparison.PriceComparisonTitle
import sync.ApiTask
import sync.SyncManager
import xm.AdsDisplayModel
import zk.ThreadSort

/**
 * The view model reads the IO dispatcher through this object for its requests and its blocking
 * work.
 */
class DispatcherProvider {
    fun io() = Dispatchers.IO
}

/**
 * Loading covers the time a request is out, Loaded carries the complete row list, and Error
 * carries the ApiTask result code, which is anything other than 1.
 */
sealed class ThreadState {
    object Loading : ThreadState()
    data class Loaded(val items: List<ListItem>) : ThreadState()
    data class Error(val code: Int) : ThreadState()
}

/**
 * These are one-off screen effects. They travel through events into navigation, next to the
 * commands.
 */
sealed class ThreadEvent {
    object Refresh : ThreadEvent()
    data class Track(val event: TrackingEvent) : ThreadEvent()
    data class ShowInformationModal(val modal: ListBannerDisplayModel.PriceComparison.InformationModalModel) : ThreadEvent()
}

/**
 * The SavedStateHandle is passed in on each create, while the Application comes from injection.
 */
class ThreadListViewModelFactory @Inject constructor(private val application: Application) {
    fun create(handle: SavedStateHandle) = ThreadListViewModel(application, handle)
}

/**
 * A thread list: loads the threads of its criteria (and time frame) from the API with their banners,
 * sponsored items and ad slots, builds the rows, and does each row action on the server.
 */
class ThreadListViewModel(private val application: Application, private val savedState: SavedStateHandle) : ViewModel() {
    /**
     * This must be declared above calls, because property initializers run in order and calls
     * reads dispatcherProvider.io().
     */
    val dispatcherProvider = DispatcherProvider()
    val events = MutableLiveData<ThreadEvent>()
    /**
     * Any? because it carries both Command values and PickTimeFrame requests, which the screen
     * handles in different ways.
     */
    private val commands = MutableLiveData<Any?>()

    /** Commands for the screen and the events it shows, one at a time; null once handled. */
    val navigation = MediatorLiveData<Any?>().apply {
        // Both sources write into the same value. While the screen is not observing, LiveData
        // keeps only the latest value, so an event can be replaced by a later command, or the
        // other way round.
        addSource(events) { value = it }
        addSource(commands) { value = it }
    }
    private val mutableState = MutableLiveData<ThreadState>()
    val state: LiveData<ThreadState> = mutableState
    val showLoading = MutableLiveData(false)
    val scrollToTop = MutableLiveData(false)
    /**
     * Criteria saved by an earlier loadThreads come first. Otherwise the handle must carry
     * "state:default_criteria", or the !! throws.
     */
    var currentCriteria: Criteria = savedState.get<Criteria>("state:criteria") ?: savedState["state:default_criteria"]!!
        private set
    /**
     * A time frame the user picked, saved by onTimeFrameSelected, takes priority over the one in
     * the criteria.
     */
    var timeFrame: TimeFrame? = savedState["state:time_frame"] ?: currentCriteria.timeFrame
        private set
    val referrer: String? = savedState["state:analytics_screen_name"]

    private var threads = listOf<ThreadDataHolder>()
    private var extras = listOf<Pair<Int, ListItem>>()
    /**
     * Set from the answer's has_more; render uses it to decide whether to add a footer.
     */
    private var hasMore = false
    /**
     * Records the user the current rows were loaded for, so that onScreenResumed can notice a
     * sign-in or sign-out. It stays 0 until the first successful load.
     */
    private var loadedForUserId = 0L
    /**
     * Holds the ids already tracked as shown. Threads add their own id, and sponsored items add
     * their negated sponsored id, so a sponsored id that equals a thread id is still tracked
     * separately.
     */
    private val shown = mutableSetOf<Long>()

    fun start() {
        // Returning to a screen whose rows are already loaded keeps them without a new request.
        if (mutableState.value !is ThreadState.Loaded) loadThreads(currentCriteria, false)
    }

    /** Back on screen after signing in or out elsewhere, the rows are reloaded for the viewer. */
    fun onScreenResumed() {
        // Forcing the load here also makes it scroll to the top once it succeeds.
        if (mutableState.value is ThreadState.Loaded && loadedForUserId != AccountUtils.getUserIdSafe(application)) loadThreads(currentCriteria, true)
    }

    fun loadThreads(criteria: Criteria, force: Boolean) {
        // A non-forced call is skipped only when the same criteria are already loaded; while
        // Loading or after an Error it goes ahead.
        if (!force && criteria == currentCriteria && mutableState.value is ThreadState.Loaded) return
        currentCriteria = criteria
        savedState["state:criteria"] = criteria
        // Hot lists need a time frame both for the selector row and for the time_frame parameter.
        // For example, TEMPERATURE with isDiscussion null becomes OVERALL, while isDiscussion true
        // leaves it null.
        if (criteria.sortBy == ThreadSort.TEMPERATURE && criteria.isDiscussion != true && timeFrame == null) timeFrame = TimeFrame.OVERALL
        // This is set before the launch, so the observer shows the spinner before the request
        // starts.
        mutableState.value = ThreadState.Loading
        viewModelScope.launch {
            val task = ApiTask(application, "GET", "threads?" + query(criteria), null)
            // Execute blocks, so it runs on IO. The rest of the block continues on the
            // viewModelScope dispatcher.
            val code = withContext(dispatcherProvider.io()) { task.execute() }
            // Result 1 means success. Any other code becomes an Error, and the previously read
            // threads and extras stay unchanged.
            if (code != 1) {
                mutableState.value = ThreadState.Error(code)
                return@launch
            }
            loadedForUserId = AccountUtils.getUserIdSafe(application)
            read(task.result)
            render()
            // Only forced loads ask the list to scroll up: a resume with a new user, a new time
            // frame, or a filter action. The screen clears the flag through onScrolledToTop.
            if (force) scrollToTop.value = true
        }
    }

    private fun query(criteria: Criteria) = Uri.Builder().apply {
        // Null values are skipped, so a criteria field that is not set never appears in the query.
        fun put(key: String, value: Any?) = value?.let { appendQueryParameter(key, it.toString()) }
        put("sort", criteria.sortBy?.apiValue)
        put("discussions", criteria.isDiscussion)
        // TakeIf turns false into null, so the flag is sent only when true. For example, source 11
        // gives saved=true and leaves out alerts.
        put("saved", (criteria.source == SOURCE_SAVED).takeIf { it })
        put("alerts", (criteria.source == SOURCE_ALERTS).takeIf { it })
        put("query", criteria.query)
        put("group_id", criteria.groupId)
        put("merchant_id", criteria.merchantId)
        put("user_id", criteria.userId)
        put("event_id", criteria.eventId)
        put("hide_expired", criteria.hideExpired)
        put("hide_local", criteria.hideLocal)
        put("hide_non_local", criteria.hideNonLocal)
        put("limit", criteria.limit)
        put("time_frame", timeFrame?.index)
    }.build().encodedQuery.orEmpty()

    private fun read(answer: JSONObject) {
        // Threads is required and getJSONArray throws if it is missing. The other lists are
        // optional, and objects() reads a missing one as empty.
        threads = answer.getJSONArray("threads").objects().map(::parseThread)
        hasMore = answer.optBoolean("has_more")
        // A banner without a position gets 0 from optInt, so it lands before the first thread.
        val banners = answer.optJSONArray("banners").objects().map { it.optInt("position") to banner(it) }
        val sponsored = answer.optJSONArray("sponsored").objects().map { item ->
            val holder = SponsoredItemDataHolder(item.getLong("id"), item.getString("sponsor"), item.optJSONObject("thread")?.let(::parseThread))
            // The sponsored row type follows the embedded thread's type. Without a thread it
            // becomes a Placeholder, and unknown types count as deals.
            item.optInt("position") to when (holder.thread?.typeId) {
                null -> SponsoredItemDisplayModel.Placeholder(holder)
                ThreadType.DISCUSSION.id -> SponsoredItemDisplayModel.Discussion.Regular(holder)
                ThreadType.FEEDBACK.id -> SponsoredItemDisplayModel.Feedback.Regular(holder)
                else -> SponsoredItemDisplayModel.Deal.Regular(holder)
            }
        }
        // Each number is both the slot position and the model's position. AdsDisplayModel's id,
        // -100 minus the position, gives position 3 the id -103.
        val ads = answer.optJSONArray("ad_positions").let { positions -> (0 until (positions?.length() ?: 0)).map { positions!!.getInt(it) to AdsDisplayModel(positions.getInt(it)) } }
        // SortedBy is stable, so extras that share a position keep the order banners, then
        // sponsored items, then ads.
        extras = (banners + sponsored + ads).sortedBy { it.first }
    }

    /**
     * The kind field picks the banner class, and any kind not listed here falls back to Regular.
     */
    private fun banner(json: JSONObject): ListBannerDisplayModel {
        val modal = json.optJSONObject("modal")?.let {
            // The modal needs all three fields. Its partner logo also feeds the price-comparison
            // title.
            ListBannerDisplayModel.PriceComparison.InformationModalModel(it.getString("title"), it.getString("partner_logo"), it.getString("content"))
        }
        val holder = ListBannerDisplayModel.DataHolder(
            json.getString("hash"), json.optString("analytics_id").nullIfEmpty(),
            json.optString("destination_url").nullIfEmpty()?.let { Destination(it) }, json.optString("pixel_url").nullIfEmpty(), modal
        )
        val image = ImageUrl(json.optString("image_url").nullIfEmpty())
        val id = json.getLong("id")
        return when (json.getString("kind")) {
            "price_comparison" -> ListBannerDisplayModel.PriceComparison(
                id, holder, PriceComparisonTitle(json.getString("title"), modal?.partnerLogoUri),
                json.getJSONArray("products").objects().map { PriceComparisonProduct(it.getLong("id"), it.getString("title"), it.getString("price"), it.optString("url").nullIfEmpty()) }
            )
            "icon_and_title" -> ListBannerDisplayModel.IconAndTitle(id, holder, image, image, ImageUrl(json.optString("icon_url").nullIfEmpty()),
                DisplayText(json.getString("title")), json.optLong("countdown_date").takeIf { it > 0 }?.let { display.DisplayDate(it) })
            "icon_title_and_description" -> ListBannerDisplayModel.IconTitleAndDescription(id, holder,
                ImageUrl(json.optString("icon_url").nullIfEmpty()), DisplayText(json.getString("title")), DisplayText(json.optString("description")))
            else -> ListBannerDisplayModel.Regular(id, holder, true, image, image, null, null)
        }
    }

    /** The rows: the time frame above a hot deals list, threads with banners, sponsored items and ads at their places, then a footer or the empty view. */
    private fun render() {
        // The type id and the pinned flag choose the row class; pinned threads become Promoted,
        // and unknown types render as deals.
        val rows = threads.map<ThreadDataHolder, ListItem> {
            when (it.typeId) {
                ThreadType.DISCUSSION.id -> if (it.pinned) ThreadDisplayModel.Discussion.Promoted(it) else ThreadDisplayModel.Discussion.Regular(it)
                ThreadType.FEEDBACK.id -> if (it.pinned) ThreadDisplayModel.Feedback.Promoted(it) else ThreadDisplayModel.Feedback.Regular(it)
                else -> if (it.pinned) ThreadDisplayModel.Deal.Promoted(it) else ThreadDisplayModel.Deal.Regular(it)
            }
        }.toMutableList()
        // Each position counts threads only, so placed shifts it past the extras already inserted.
        // With threads A,B,C and extras at 0 and 2, X goes to index 0 and Y to 3, giving
        // X,A,B,Y,C. Positions past the end are appended, and with no threads every extra is
        // dropped.
        if (rows.isNotEmpty()) extras.forEachIndexed { placed, (position, item) -> rows.add(minOf(position + placed, rows.size), item) }
        val discussions = currentCriteria.isDiscussion == true
        val items = mutableListOf<ListItem>()
        // The selector sits above all rows, and only in hot, non-discussion lists.
        timeFrame?.takeIf { currentCriteria.sortBy == ThreadSort.TEMPERATURE && !discussions }?.let { items.add(TimeFrameSelectorDisplayModel(it)) }
        items.addAll(rows)
        when {
            // The empty view takes priority over the footer, so an empty list never shows "more"
            // even if has_more is set.
            threads.isEmpty() -> items.add(if (discussions) ThreadItems.EmptyDiscussion else ThreadItems.Empty)
            hasMore -> items.add(if (discussions) FooterItems.Discussion else FooterItems.Thread)
        }
        // PostValue lets this run from the IO coroutine of hideListBanner. The rows reach
        // observers later on the main thread, not during this call.
        mutableState.postValue(ThreadState.Loaded(items))
    }

    /**
     * A change that returns null removes the thread. The same change applies to the thread inside
     * any sponsored item with that id.
     */
    private fun update(id: Long, change: (ThreadDataHolder) -> ThreadDataHolder?) {
        threads = threads.mapNotNull { if (it.id == id) change(it) else it }
        extras = extras.map { (position, item) ->
            val thread = (item as? SponsoredItemDisplayModel)?.dataHolder?.thread
            // A matching sponsored item is rebuilt around the changed thread; every other extra
            // keeps its position and its item.
            position to if (thread?.id == id) replace(item as SponsoredItemDisplayModel, change(thread!!)) else item
        }
        render()
    }

    /**
     * A removed thread turns the item into a Placeholder. Otherwise the item keeps its family as a
     * Regular variant. A Placeholder is returned as it was, without the new thread.
     */
    private fun replace(item: SponsoredItemDisplayModel, thread: ThreadDataHolder?): ListItem = item.dataHolder.copy(thread = thread).let {
        when (if (thread == null) null else item) {
            null -> SponsoredItemDisplayModel.Placeholder(it)
            is SponsoredItemDisplayModel.Deal -> SponsoredItemDisplayModel.Deal.Regular(it)
            is SponsoredItemDisplayModel.Discussion -> SponsoredItemDisplayModel.Discussion.Regular(it)
            is SponsoredItemDisplayModel.Feedback -> SponsoredItemDisplayModel.Feedback.Regular(it)
            is SponsoredItemDisplayModel.Placeholder -> item
        }
    }

    /** The row calls, made for the signed-in user; without an account they ask to sign in. */
    private val calls = ThreadCalls(application, viewModelScope, dispatcherProvider.io()) { commands.value = it }

    /**
     * The vote answer is the updated thread, which is parsed and then replaces the row's data.
     */
    private fun vote(thread: ThreadDisplayModel.Deal.Base.DataHolder, direction: Int) =
        calls.vote(thread.id, direction) { answer -> update(thread.id) { parseThread(answer) } }

    private fun open(thread: ThreadDataHolder, atComments: Boolean) {
        commands.value = Command.OpenThread(thread.id, thread.typeId, atComments)
    }

    private fun track(thread: ThreadDataHolder) {
        // Add returns false for an id already present, so each thread is tracked at most once for
        // the life of this view model.
        if (shown.add(thread.id)) events.value = ThreadEvent.Track(TrackingEvent.ItemShown(thread.id, "thread", referrer))
    }

    fun onNavigationHandled() {
        // This clears only the merged stream; events and commands keep their last values.
        navigation.value = null
    }

    fun onScrolledToTop() {
        scrollToTop.value = false
    }

    fun onTimeFrameSelected(selected: TimeFrame) {
        timeFrame = selected
        savedState["state:time_frame"] = selected
        // Forced, because the criteria are unchanged but the query's time_frame is new.
        loadThreads(currentCriteria, true)
    }

    /** A filter choice from the filter screen reloads the list with it. */
    fun applyAction(action: ThreadListAction) = loadThreads(
        when (action) {
            is ThreadListAction.Filter -> currentCriteria.copy(isCollapsed = action.isCollapsed)
            is ThreadListAction.Update -> currentCriteria.copy(
                sortBy = action.threadSort ?: currentCriteria.sortBy, groupId = action.groupId ?: currentCriteria.groupId,
                hideExpired = action.hideExpired, isCollapsed = action.isCollapsed, hideLocal = action.hideLocal, hideNonLocal = action.hideNonLocal
            )
        }, true
    )

    // Row actions, under the handlers' names.
    fun onThreadShown(thread: ThreadDataHolder) = track(thread)
    fun onThreadClicked(thread: ThreadDataHolder) = open(thread, false)
    fun onCommentCountButtonClicked(thread: ThreadDataHolder) = open(thread, true)
    fun onPositiveVoteButtonClicked(thread: ThreadDisplayModel.Deal.Base.DataHolder) = vote(thread, 1)
    fun onNegativeVoteButtonClicked(thread: ThreadDisplayModel.Deal.Base.DataHolder) = vote(thread, -1)
    fun onGetDealButtonClicked(thread: ThreadDisplayModel.Deal.Base.DataHolder) {
        thread.link?.let { commands.value = Command.OpenUrl(it) }
    }
    fun onBookmarkButtonClicked(thread: ThreadDisplayModel.SavableThread.Base.DataHolder) =
        calls.bookmark(thread.id) { bookmarked -> update(thread.id) { it.copy(bookmarked = bookmarked) } }
    /**
     * The answer body is not read. The null change removes the thread, and a sponsored item
     * holding it becomes a Placeholder.
     */
    fun onHidePinnedThreadButtonClicked(thread: ThreadDataHolder) = calls.call("POST", "threads/${thread.id}/hide", null) { update(thread.id) { null } }
    fun onBannerClicked(banner: ListBannerDisplayModel.DataHolder) {
        banner.destination?.let { commands.value = Command.OpenUrl(it.url) }
    }
    fun hideListBanner(banner: ListBannerDisplayModel.DataHolder) {
        // Execute blocks the calling thread, so onListBannerCloseClicked runs this on IO. The
        // banner is dropped only on result 1.
        if (ApiTask(application, "POST", "banners/${banner.hash}/hide", null).execute() == 1) {
            // Banners are matched by hash through bannerHolder, so every banner sharing that hash
            // is removed.
            extras = extras.filterNot { (_, item) -> item is ListBannerDisplayModel && bannerHolder(item).hash == banner.hash }
            render()
        }
    }
    /**
     * RunCatching absorbs any failure of the pixel fetch; the result is not used.
     */
    fun listBannerShown(url: String) = runCatching { SyncManager.getInstance(application).fetch(url) }
    /**
     * PostValue because onPriceComparisonProductClicked calls this from an IO coroutine.
     */
    fun openPriceComparisonProduct(url: String) = commands.postValue(Command.OpenUrl(url))
    fun onBindSponsoredItem(item: SponsoredItemDataHolder) {
        // The id is negated before it goes into shown; see the shown field.
        if (shown.add(-item.sponsoredId)) events.value = ThreadEvent.Track(TrackingEvent.ItemShown(item.sponsoredId, "sponsored", referrer))
    }
    fun onSponsoredThreadClicked(item: SponsoredItemDataHolder) {
        // The click is tracked even when the item has no thread to open.
        events.value = ThreadEvent.Track(TrackingEvent.ItemClicked(item.sponsoredId, "sponsored", referrer, null))
        item.thread?.let { open(it, false) }
    }
    fun onSponsoredThreadInformationButtonClicked(item: SponsoredItemDataHolder) {
        commands.value = Command.ShowMessage(application.getString(R.string.sponsored_information, item.sponsor))
    }
    fun showThreadListFromFooter() {
        // The footer opens the same criteria without a limit.
        commands.value = Command.OpenList(currentCriteria.copy(limit = null))
    }
    fun onTimeFrameSelectorClicked() {
        // With no time frame yet, the picker starts on OVERALL, matching the default that
        // loadThreads sets.
        commands.value = PickTimeFrame(timeFrame ?: TimeFrame.OVERALL)
    }

    // Row actions, under the list's names.
    fun onDealShown(thread: ThreadDataHolder) = onThreadShown(thread)
    fun onDealClicked(thread: ThreadDataHolder) = onThreadClicked(thread)
    fun onDealCommentsClicked(thread: ThreadDataHolder) = onCommentCountButtonClicked(thread)
    fun onDealBookmarkClicked(thread: ThreadDataHolder) = onBookmarkButtonClicked(thread)
    fun onGetDealClicked(thread: ThreadDataHolder) = onGetDealButtonClicked(thread)
    fun onDealVotedDown(thread: ThreadDataHolder) = onNegativeVoteButtonClicked(thread)
    fun onDealVotedUp(thread: ThreadDataHolder) = onPositiveVoteButtonClicked(thread)
    fun onHidePinnedDealClicked(thread: ThreadDataHolder) = onHidePinnedThreadButtonClicked(thread)
    fun onDiscussionShown(thread: ThreadDataHolder) = onThreadShown(thread)
    fun onDiscussionClicked(thread: ThreadDataHolder) = onThreadClicked(thread)
    fun onDiscussionCommentsClicked(thread: ThreadDataHolder) = onCommentCountButtonClicked(thread)
    fun onDiscussionBookmarkClicked(thread: ThreadDataHolder) = onBookmarkButtonClicked(thread)
    fun onHidePinnedDiscussionClicked(thread: ThreadDataHolder) = onHidePinnedThreadButtonClicked(thread)
    fun onFeedbackShown(thread: ThreadDataHolder) = onThreadShown(thread)
    fun onFeedbackClicked(thread: ThreadDataHolder) = onThreadClicked(thread)
    fun onFeedbackCommentsClicked(thread: ThreadDataHolder) = onCommentCountButtonClicked(thread)
    fun onHidePinnedFeedbackClicked(thread: ThreadDataHolder) = onHidePinnedThreadButtonClicked(thread)
    fun onListBannerClicked(banner: ListBannerDisplayModel.DataHolder) = onBannerClicked(banner)
    fun onListBannerCloseClicked(banner: ListBannerDisplayModel.DataHolder) {
        // HideListBanner makes a blocking request, so it must not run on the main thread.
        viewModelScope.launch(dispatcherProvider.io()) { hideListBanner(banner) }
    }
    fun onListBannerShown(banner: ListBannerDisplayModel.DataHolder) {
        // Without a pixel URL, nothing is fetched.
        banner.bannerShownTrackingPixelUrl?.let { viewModelScope.launch(dispatcherProvider.io()) { listBannerShown(it) } }
    }
    fun onPriceComparisonInfoClicked(banner: ListBannerDisplayModel.DataHolder) {
        banner.informationModal?.let { events.value = ThreadEvent.ShowInformationModal(it) }
    }
    fun onPriceComparisonProductClicked(product: PriceComparisonProductDisplayModel.DataHolder) {
        events.value = ThreadEvent.Track(TrackingEvent.ItemClicked(product.id, "price_comparison_product", referrer, null))
        // The click is tracked before the URL check, so products without a URL are counted too.
        product.url?.let { viewModelScope.launch(dispatcherProvider.io()) { openPriceComparisonProduct(it) } }
    }
    fun onSponsoredItemBound(item: SponsoredItemDataHolder) = onBindSponsoredItem(item)
    fun onSponsoredInfoClicked(item: SponsoredItemDataHolder) = onSponsoredThreadInformationButtonClicked(item)
    fun onSponsoredItemClicked(item: SponsoredItemDataHolder) = onSponsoredThreadClicked(item)
    fun onSponsoredThreadCommentsClicked(item: SponsoredItemDataHolder) {
        // This and the other sponsored thread actions below do nothing for an item without a
        // thread.
        item.thread?.let { open(it, true) }
    }
    fun onSponsoredThreadBookmarkClicked(item: SponsoredItemDataHolder) {
        item.thread?.let { onBookmarkButtonClicked(it) }
    }
    fun onSponsoredGetDealClicked(item: SponsoredItemDataHolder) {
        item.thread?.let { onGetDealButtonClicked(it) }
    }
    fun onSponsoredThreadVotedDown(item: SponsoredItemDataHolder) {
        item.thread?.let { onNegativeVoteButtonClicked(it) }
    }
    fun onSponsoredThreadVotedUp(item: SponsoredItemDataHolder) {
        item.thread?.let { onPositiveVoteButtonClicked(it) }
    }
    fun onShowAllThreadsClicked() = showThreadListFromFooter()

    /** Asks the screen to pick the time frame of a hot list. */
    data class PickTimeFrame(val current: TimeFrame)

    companion object {
        // Both constants are compared with criteria.source in query to set the saved and alerts
        // flags.
        const val SOURCE_SAVED = 11
        const val SOURCE_ALERTS = 12
        // The when has no else, so any new ListBannerDisplayModel subclass must be added here to
        // keep this compiling.
        private fun bannerHolder(banner: ListBannerDisplayModel) = when (banner) {
            is ListBannerDisplayModel.Regular -> banner.dataHolder
            is ListBannerDisplayModel.IconAndTitle -> banner.dataHolder
            is ListBannerDisplayModel.PriceComparison -> banner.dataHolder
            is ListBannerDisplayModel.IconTitleAndDescription -> banner.dataHolder
        }
    }
}

/**
 * A null array gives an empty list, and each element is read with getJSONObject, which throws for
 * a non-object entry.
 */
internal fun JSONArray?.objects() = (0 until (this?.length() ?: 0)).map { this!!.getJSONObject(it) }
