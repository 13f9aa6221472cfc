/*
 * Shows one thread from the threads table of the content provider and keeps that row fresh from
 * the API. onCreate starts a cursor loader for the row, calls refresh and asks for the first
 * comment page. Refresh and the vote and bookmark actions write into the table; onLoadFinished
 * turns the row into thread, refresh sets failure, and both then call show, which renders from
 * those two fields. Comments are kept apart in comments and page, which loadComments and
 * showComments share, and the gap row at the bottom calls loadComments for the next page.
 * atComments stays set until scrollToComments runs with both the thread and a comment page
 * present.
 */
package com.pelnono.apps.android.app.activity

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.doOnNextLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import an.Command
import an.GlobalCommandHandler
import analytics.AnalyticsUserProperties
import ap.ThreadAction
import ap.ThreadRowDelegate
import base.BaseActivity
import bp.ThreadDisplayModel.ThreadDataHolder
import cn.DelegateAdapter
import com.pelnono.apps.android.widget.VoucherCodeTextView
import com.pelnono.presentation.model.SortValue
import com.pelnono.presentation.thread.ThreadType
import com.pelnono.presentation.threaddetail.CommentAdapterDelegate
import com.pelnono.presentation.threaddetail.CommentDisplayModel
import com.pelnono.presentation.threaddetail.CommentDisplayModel.GapCommentModel
import com.pelnono.presentation.threaddetail.GapCommentAdapterDelegate
import com.pelnono.presentation.threaddetail.mainComment
import com.tippingcanoe.promodescuentos.R
import contract.PepperContract
import dn.DelegatesMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loader.ContentCursorLoader
import op.DateFormatter
import op.ImageLoader
import org.json.JSONObject
import sync.ApiTask
import bp.parseThread
import zo.ThreadCalls
import zo.objects

/**
 * A thread's screen, for every kind of thread: the thread from the local cache, refreshed from the API,
 * with vote, bookmark and get deal as on the list row, and its comments a page at a time (the gap row
 * below them loads the next). Opened with the at-comments extra, it starts at the comments.
 */
open class DealThreadActivity : BaseActivity(R.layout.activity_deal_thread), LoaderManager.LoaderCallbacks<Cursor> {
    private var threadId = 0L
    private lateinit var threadType: ThreadType
    /**
     * Null until the cursor returns the row; failure stays null while loading and after a
     * successful refresh, and show needs both to choose what to show.
     */
    private var thread: ThreadDataHolder? = null
    private var failure: String? = null
    private var atComments = false
    /**
     * Number of comment pages loaded; the next request asks for page + 1, and it grows only on
     * success, so a retry asks for the same page again.
     */
    private var page = 0
    /**
     * The rows now shown, kept so that loadComments can drop the old gap row and append the next
     * page to the comments.
     */
    private var comments = listOf<CommentDisplayModel>()
    private lateinit var adapter: DelegateAdapter
    private val commands by lazy { GlobalCommandHandler(this, null) }
    /**
     * Runs on the IO dispatcher within lifecycleScope, so its work is cancelled with the activity;
     * the commands it produces go to commands.handle.
     */
    private val calls by lazy { ThreadCalls(this, lifecycleScope, Dispatchers.IO, commands::handle) }
    private val imageLoader = ImageLoader()
    private val dateFormatter by lazy { DateFormatter(resources) }

    /** The kind of deal screen, for tracking. */
    open fun getDealType() = "deal"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        threadId = intent.getLongExtra(EXTRA_THREAD_ID, 0)
        // A missing type extra falls back to id 1.
        threadType = ThreadType.of(intent.getLongExtra(EXTRA_THREAD_TYPE_ID, 1))
        // Only on first creation, so recreation after a rotation does not jump to the comments
        // again.
        atComments = savedInstanceState == null && intent.getBooleanExtra(GlobalCommandHandler.EXTRA_AT_COMMENTS, false)
        // One gap delegate serves all three gap row kinds, and each of them calls loadComments
        // with its row.
        val gap = GapCommentAdapterDelegate(::loadComments)
        adapter = DelegateAdapter(DelegatesMap(mapOf(
            CommentDisplayModel.CommentItemModel.MainCommentItem::class to CommentAdapterDelegate(dateFormatter),
            GapCommentModel.DefaultGapModel::class to gap, GapCommentModel.LoadingBottomGapModel::class to gap, GapCommentModel.ErrorBottomGapModel::class to gap
        )), null)
        findViewById<RecyclerView>(R.id.thread_comments_list).adapter = adapter
        // initLoader reuses the existing loader with this id across recreation rather than
        // starting a new one.
        LoaderManager.getInstance(this).initLoader(R.id.loader_query_thread, null, this)
        refresh()
        // The first page starts from a default gap with no previous comment (id 0); page is 0, so
        // this asks for page=1.
        loadComments(GapCommentModel.DefaultGapModel(GAP_ID, CommentDisplayModel.DataHolder.Gap(threadId, 0, SortValue.OLDEST)))
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUserProperties.trackScreen(this, getDealType())
    }

    private fun refresh() = lifecycleScope.launch {
        // A result code of 1 counts as success; on a 404 the cached row is deleted, so the cursor
        // empties and show can say the thread was not found.
        val task = ApiTask(this@DealThreadActivity, "GET", "threads/$threadId", null)
        val code = withContext(Dispatchers.IO) {
            task.execute().also {
                if (it == 1) store(task.result)
                else if (task.statusCode == 404) contentResolver.delete(PepperContract.THREADS_URI, "threads_id = ?", arrayOf(threadId.toString()))
            }
        }
        // Example: a 404 gives thread_not_found, a code of 3 gives thread_load_error with 3, and
        // success clears any earlier failure.
        failure = if (code == 1) null else if (task.statusCode == 404) getString(R.string.thread_not_found) else getString(R.string.thread_load_error, code)
        show()
    }

    /** Writes the API's thread into the cache, where the screen's cursor reads it. */
    private fun store(json: JSONObject) = with(parseThread(json)) {
        // Runs on the IO dispatcher from both refresh and the vote callback; the description comes
        // from the raw JSON, not from parseThread's result.
        contentResolver.insert(PepperContract.THREADS_URI, ContentValues().apply {
            put("threads_id", id); put("threads_type_id", typeId); put("threads_title", title); put("threads_merchant_name", merchantName)
            put("threads_price", price); put("threads_next_best_price", nextBestPrice); put("threads_temperature", temperature)
            put("threads_vote", vote); put("threads_bookmarked", bookmarked); put("threads_expired", expired); put("threads_pinned", pinned)
            put("threads_comment_count", commentCount); put("threads_image_url", imageUrl); put("threads_link", link)
            put("threads_voucher_code", voucherCode); put("threads_posted", posted); put("threads_username", username)
            put("threads_description", json.optString("description"))
        })
    }

    /**
     * Selects the single row of threadId with COLUMNS in order; onLoadFinished reads by index, so
     * COLUMNS, those reads and ThreadDataHolder's parameters must keep the same order.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
        ContentCursorLoader(this, PepperContract.THREADS_URI, COLUMNS, "threads_id = ?", arrayOf(threadId.toString()), null)

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // Keeps a SQL NULL price as null rather than reading it as a number.
        fun double(i: Int) = if (cursor.isNull(i)) null else cursor.getDouble(i)
        // No row (not cached yet, or deleted after a 404) gives null; columns 8 to 10 are stored
        // as integers and any non-zero value reads as true.
        thread = if (!cursor.moveToFirst()) null else ThreadDataHolder(
            cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), double(4), double(5), cursor.getLong(6),
            cursor.getInt(7), cursor.getInt(8) != 0, cursor.getInt(9) != 0, cursor.getInt(10) != 0, cursor.getLong(11), cursor.getString(12),
            cursor.getString(13), cursor.getString(14), cursor.getLong(15), cursor.getString(16)
        )
        findViewById<TextView>(R.id.thread_description).text = if (thread == null) null else cursor.getString(17)
        show()
    }

    /**
     * Nothing to release: onLoadFinished copies the values out and keeps no cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) = Unit

    /** The thread once cached, else the not-found (or error) state once the API has answered. */
    private fun show() {
        val data = thread
        findViewById<View>(R.id.thread_content).visibility = if (data == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.thread_not_found).apply {
            // Both views stay hidden while the first load runs; with a cached row, a failed
            // refresh keeps the cached thread on screen and hides the error.
            visibility = if (data == null && failure != null) View.VISIBLE else View.GONE
            text = failure
        }
        if (data == null) return
        // Type ids up to 2 get the get-deal and vote actions, and every type but feedback gets
        // bookmark; an action not offered is passed as null.
        val deal = data.typeId <= 2
        ThreadRowDelegate(
            1, {}, {}, { scrollToComments() }, bookmark.takeIf { data.typeId != ThreadType.FEEDBACK.id }, getDeal.takeIf { deal },
            vote(-1).takeIf { deal }, vote(1).takeIf { deal }, null, imageLoader, dateFormatter
        ).bindThread(findViewById(R.id.thread_header), data)
        findViewById<View>(R.id.thread_image).setOnClickListener {
            data.imageUrl?.let { startActivity(Intent(this, FullscreenImageActivity::class.java).putExtra(EXTRA_IMAGE_URL, it)) }
        }
        findViewById<VoucherCodeTextView>(R.id.thread_voucher_code).apply {
            visibility = if (data.voucherCode == null) View.GONE else View.VISIBLE
            text = data.voucherCode
            setExpired(data.expired)
            // Sets or clears only the strike-through bit, keeping the other paint flags.
            paintFlags = if (data.expired) paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            invalidate()
        }
        // Covers the case where comments arrived before the thread; loadComments covers the other
        // order.
        if (atComments && page > 0) scrollToComments()
    }

    /**
     * Direction is -1 or 1; the thread JSON that the call returns is stored as on refresh, on the
     * IO dispatcher.
     */
    private fun vote(direction: Int): ThreadAction = { data -> calls.vote(data.id, direction) { lifecycleScope.launch(Dispatchers.IO) { store(it) } } }

    /**
     * Updates only the bookmarked column of that thread's row, with the value the call reports.
     */
    private val bookmark: ThreadAction = { data ->
        calls.bookmark(data.id) { bookmarked ->
            lifecycleScope.launch(Dispatchers.IO) {
                contentResolver.update(PepperContract.THREADS_URI, ContentValues().apply { put("threads_bookmarked", bookmarked) },
                    "threads_id = ?", arrayOf(data.id.toString()))
            }
        }
    }

    /**
     * Does nothing when the thread has no link.
     */
    private val getDeal: ThreadAction = { data -> data.link?.let { commands.handle(Command.OpenUrl(it)) } }

    private fun scrollToComments() {
        // Cleared first, so the jump happens once per launch.
        atComments = false
        val scroll = findViewById<NestedScrollView>(R.id.thread_scroll)
        // The list's top is only known after layout, so the scroll waits for the next one, and
        // requestLayout makes sure one comes.
        scroll.doOnNextLayout { scroll.scrollTo(0, findViewById<View>(R.id.thread_comments_list).top) }
        scroll.requestLayout()
    }

    /** Loads the page after the comments shown, in place of the gap row; a failure leaves a gap that retries. */
    private fun loadComments(gap: GapCommentModel) {
        // A tap on the loading row is ignored, so only one page request runs at a time.
        if (gap is GapCommentModel.LoadingBottomGapModel) return
        // Keeps only the comment items, which drops whatever gap row was last.
        val shown = comments.filterIsInstance<CommentDisplayModel.CommentItemModel>()
        showComments(shown + GapCommentModel.LoadingBottomGapModel(gap.id, gap.dataHolder))
        lifecycleScope.launch {
            val task = ApiTask(this@DealThreadActivity, "GET", "threads/$threadId/comments?page=${page + 1}", null)
            // On failure page is unchanged, so the error row's retry asks for the same page.
            if (withContext(Dispatchers.IO) { task.execute() } != 1) {
                showComments(shown + GapCommentModel.ErrorBottomGapModel(gap.id, gap.dataHolder))
                return@launch
            }
            page++
            val loaded = shown + task.result.getJSONArray("comments").objects().map { mainComment(it, threadId, threadType) }
            // Example: page was 0, so page=1 was asked and page is now 1; with has_more true a new
            // gap after the last loaded comment makes the next tap ask for page=2, and with
            // has_more false or absent the list ends without a gap.
            showComments(if (!task.result.optBoolean("has_more")) loaded else
                loaded + GapCommentModel.DefaultGapModel(GAP_ID, CommentDisplayModel.DataHolder.Gap(threadId, loaded.last().id, SortValue.OLDEST)))
            if (atComments && thread != null) scrollToComments()
        }
    }

    /**
     * Keeps comments in step with the adapter, since loadComments builds the next list from it.
     */
    private fun showComments(rows: List<CommentDisplayModel>) {
        comments = rows
        adapter.submit(rows)
    }

    companion object {
        const val EXTRA_THREAD_ID = "com.tippingcanoe.promodescuentos.extra:thread_id"
        const val EXTRA_THREAD_TYPE_ID = "com.tippingcanoe.promodescuentos.extra:thread_type_id"
        private const val EXTRA_IMAGE_URL = "com.tippingcanoe.promodescuentos.extra:image_url"
        /**
         * The id of the single gap row, reused for every page.
         */
        private const val GAP_ID = -1L
        private val COLUMNS = arrayOf(
            "threads_id", "threads_type_id", "threads_title", "threads_merchant_name", "threads_price", "threads_next_best_price",
            "threads_temperature", "threads_vote", "threads_bookmarked", "threads_expired", "threads_pinned", "threads_comment_count",
            "threads_image_url", "threads_link", "threads_voucher_code", "threads_posted", "threads_username", "threads_description"
        )
    }
}
