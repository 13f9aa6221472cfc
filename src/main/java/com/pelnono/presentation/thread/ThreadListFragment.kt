/*
 * Shows a swipe-to-refresh list whose rows are chosen by item class and whose row actions all go
 * to a ThreadListViewModel. onAttach injects the factories. onViewCreated then does the setup: on
 * a fresh creation it copies the launch arguments into a default state, builds the view model
 * through SavedStateFactory, wires one adapter delegate per item class with view model callbacks,
 * and attaches observers for navigation, state, scroll-to-top and filter actions. Filter screen
 * results come back through onActivityResult and are pushed as actions into the activity-scoped
 * ExplorationViewModel. Both a swipe and refresh() post a Refresh event and reload with the
 * current criteria.
 */
package com.pelnono.presentation.thread

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ap.DealAdapterDelegate
import ap.DiscussionAdapterDelegate
import ap.FeedbackAdapterDelegate
import bp.ThreadDisplayModel
import cn.DelegateAdapter
import co.ListBannerIconAndTitleAdapterDelegate
import co.ListBannerIconTitleAndDescriptionAdapterDelegate
import co.ListBannerPriceComparisonAdapterDelegate
import co.ListBannerRegularAdapterDelegate
import com.pelnono.presentation.base.ResumedLifecycleOwner
import com.pelnono.presentation.extensions.runOnceOnResume
import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import com.pelnono.presentation.model.Criteria
import com.tippingcanoe.promodescuentos.R
import dn.DelegatesMap
import dn.EmptyViewAdapterDelegate
import dn.FooterAdapterDelegate
import dn.NoConsentEmptyViewAdapterDelegate
import dp.TimeFrameSelectorAdapterDelegate
import dp.TimeFrameSelectorDisplayModel
import en.FooterItems
import en.ListItem
import en.ThreadItems
import fn.BaseFragment
import fp.SponsoredDealAdapterDelegate
import fp.SponsoredDiscussionAdapterDelegate
import fp.SponsoredFeedbackAdapterDelegate
import fp.SponsoredItemDisplayModel
import fp.SponsoredThreadPlaceholderAdapterDelegate
import gn.SwipeRefreshController
import hn.SavedStateFactory
import bridge.ActivityBridge
import jn.SearchBridge
import jn.SearchBridgeFactory
import an.ExplorationViewModel
import an.GlobalCommandHandler
import go.ThreadListAction
import javax.inject.Inject
import mo.PriceComparisonProductAdapterDelegate
import nf.ScrollObserver
import nf.StateObserver
import op.DateFormatter
import op.ImageLoader
import injection.Injector
import we.Refreshable
import xm.AdsAdapterDelegate
import xm.AdsDisplayModel
import zo.NavigationObserver
import zo.ThreadEvent
import zo.ThreadListViewModel
import zo.ThreadListViewModelFactory
import zo.ThreadStateObserver

class ThreadListFragment @JvmOverloads constructor(@LayoutRes layoutRes: Int = R.layout.fragment_swipe_refresh_recycler_view) : BaseFragment(layoutRes), Refreshable {
    /**
     * Every injected field is lateinit and is set by Injector.inject in onAttach. Reading one
     * before attach throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var adapterFactory: DelegateAdapter.Factory<ListItem>

    @Inject
    lateinit var dateFormatterFactory: DateFormatter.Factory

    @Inject
    lateinit var imageLoaderFactory: ImageLoader.Factory

    @Inject
    lateinit var dealAdapterDelegateFactory: DealAdapterDelegate.Factory
    @Inject
    lateinit var discussionAdapterDelegateFactory: DiscussionAdapterDelegate.Factory
    @Inject
    lateinit var feedbackAdapterDelegateFactory: FeedbackAdapterDelegate.Factory
    @Inject
    lateinit var emptyViewAdapterDelegateFactory: EmptyViewAdapterDelegate.Factory
    @Inject lateinit var footerAdapterDelegateFactory: FooterAdapterDelegate.Factory
    @Inject
    lateinit var noConsentEmptyViewAdapterDelegateFactory: NoConsentEmptyViewAdapterDelegate.Factory
    @Inject
    lateinit var adsAdapterDelegateFactory: AdsAdapterDelegate.Factory
    @Inject
    lateinit var listBannerRegularAdapterDelegateFactory: ListBannerRegularAdapterDelegate.Factory
    @Inject
    lateinit var listBannerIconAndTitleAdapterDelegateFactory: ListBannerIconAndTitleAdapterDelegate.Factory
    @Inject
    lateinit var listBannerPriceComparisonAdapterDelegateFactory: ListBannerPriceComparisonAdapterDelegate.Factory
    @Inject
    lateinit var listBannerIconTitleAndDescriptionAdapterDelegateFactory: ListBannerIconTitleAndDescriptionAdapterDelegate.Factory
    /**
     * This holds a Factory. Its create is called once in onViewCreated to build the product
     * delegate nested inside the price comparison banner delegate.
     */
    @Inject
    lateinit var priceComparisonProductAdapterDelegate: PriceComparisonProductAdapterDelegate.Factory
    @Inject
    lateinit var sponsoredThreadPlaceholderAdapterDelegateFactory: SponsoredThreadPlaceholderAdapterDelegate.Factory
    @Inject
    lateinit var sponsoredDealAdapterDelegateFactory: SponsoredDealAdapterDelegate.Factory
    @Inject
    lateinit var sponsoredDiscussionAdapterDelegateFactory: SponsoredDiscussionAdapterDelegate.Factory
    @Inject
    lateinit var sponsoredFeedbackAdapterDelegateFactory: SponsoredFeedbackAdapterDelegate.Factory
    @Inject
    lateinit var timeFrameSelectorAdapterDelegateFactory: TimeFrameSelectorAdapterDelegate.Factory
    /**
     * filterViewModel reads this factory lazily, so injection must happen before filterViewModel
     * is first accessed.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var globalCommandHandlerFactory: GlobalCommandHandler.Factory
    @Inject
    lateinit var searchBridgeFactory: SearchBridgeFactory
    /**
     * This factory is not used directly. It is wrapped in a SavedStateFactory together with the
     * default state before the view model is requested.
     */
    @Inject
    lateinit var threadListViewModelFactory: ThreadListViewModelFactory
    /**
     * Turns the filter screen's result extras into a criteria object in onActivityResult.
     */
    @Inject
    lateinit var searchBridge: SearchBridge
    @Inject
    lateinit var activityBridge: ActivityBridge

    /**
     * Assigned only in onViewCreated. refresh() and onResume read it, so calling refresh() before
     * the view exists throws.
     */
    lateinit var viewModel: ThreadListViewModel
    /**
     * This view model is scoped to the activity, so it is shared with the activity's other
     * fragments and outlives this fragment's view. Actions written here in onActivityResult reach
     * the StateObserver attached in onViewCreated.
     */
    val filterViewModel: ExplorationViewModel by activityViewModels { viewModelFactory }
    /**
     * Rebuilt on every onViewCreated from the current view lifecycle, and used as the owner of the
     * filter action observer.
     */
    lateinit var resumedLifecycleOwner: ResumedLifecycleOwner


    /**
     * Runs the same two steps as the swipe refresh callback. The reload uses whatever criteria the
     * view model currently holds, so an applied filter stays in place across the refresh.
     */
    override fun refresh() {
        with(viewModel) {
            events.value = ThreadEvent.Refresh
            loadThreads(currentCriteria, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val extras = data?.extras
        // All three conditions must hold. A cancelled result, another request code or a result
        // without extras falls through to super.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FILTER_THREADS && extras != null) {
            val criteria = searchBridge.parseCriteria(extras)
            // isCustomFilter is nullable and is compared with true. A null value therefore takes
            // the Update branch, the same as false.
            if (criteria.isCustomFilter == true)
            {
                // A custom filter forwards only isCollapsed. The other criteria fields are not
                // passed on in this branch.
                filterViewModel.actions.value = ThreadListAction.Filter(criteria.isCollapsed)
            } else {
                // The full set of sort, group and visibility fields is forwarded so the receiver
                // can rebuild its criteria.
                filterViewModel.actions.value = ThreadListAction.Update(
                        criteria.threadSort,
                        criteria.groupId,
                        criteria.isCustomFilter,
                        criteria.hideExpired,
                        criteria.isCollapsed,
                        criteria.hideLocal,
                        criteria.hideNonLocal)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the injected fields are already set for every
        // later lifecycle callback.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, not just the first one.
        // The first-start logic lives separately in runOnceOnResume.
        viewModel.onScreenResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A single image loader and a single date formatter are shared by every delegate built
        // below.
        val imageLoader = imageLoaderFactory.create()
        // Read from resources, so the value can differ by device configuration.
        val useTabletImages = resources.getBoolean(R.bool.list_banner_use_tablet_images)

        val dateFormatter = dateFormatterFactory.create(resources)

        // A default state is built only on a fresh creation. On recreation it is null, and
        // SavedStateFactory gets no defaults.
        val defaultState = if (savedInstanceState == null) {
            // Missing arguments, or a missing screen name or criteria, fail fast with a
            // RuntimeException. newInstance sets all three keys.
            val screenName = arguments?.getString(ARG_SCREEN_NAME) ?: throw RuntimeException("Argument $ARG_SCREEN_NAME should be set.")
            val criteria = arguments?.getParcelable<Criteria>(ARG_CRITERIA) ?: throw RuntimeException("Argument $ARG_CRITERIA should be set.")
            // Bundle.getBoolean returns false for a missing key, so this throw is reached only
            // when arguments itself is null.
            val historyItemNeeded = arguments?.getBoolean(ARG_HISTORY_ITEM_NEEDED) ?: throw RuntimeException("Argument $ARG_HISTORY_ITEM_NEEDED should be set.")

            val state = bundleOf(
                    STATE_KEY_DEFAULT_CRITERIA to criteria,
                    STATE_KEY_ANALYTICS_SCREEN_NAME to screenName,
                    STATE_KEY_HISTORY_ITEM_NEEDED to historyItemNeeded
            )

            // ShortcutManager.reportShortcutUsed exists from API 25 (N_MR1), so older devices skip
            // it. The safe cast turns an unavailable service into a no-op.
            if (criteria.source == THREAD_SOURCE_SAVED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                (requireContext().getSystemService(Context.SHORTCUT_SERVICE) as? ShortcutManager)?.apply {
                    reportShortcutUsed("saved")
                }
            }

            // The bundle holds the criteria, the screen name and the history flag under the
            // STATE_KEY_* names.
            state
        } else {
            null
        }

        val savedStateFactory = SavedStateFactory(threadListViewModelFactory, this, defaultState)
        // The provider is scoped to this fragment. Across a configuration change it returns the
        // existing instance, and the factory runs only when no instance exists.
        viewModel = ViewModelProvider(this, savedStateFactory).get(ThreadListViewModel::class.java)

        val emptyViewAdapterDelegate = emptyViewAdapterDelegateFactory.create(imageLoader)
        // Every footer item class maps to this one delegate, so footers for threads, discussions
        // and feedback all trigger the same show-all callback.
        val footerAdapterDelegate = footerAdapterDelegateFactory.create(viewModel::onShowAllThreadsClicked, null)

        val adsAdapterDelegate = adsAdapterDelegateFactory.create(null)

        val noConsentAdapterDelegate = noConsentEmptyViewAdapterDelegateFactory.create(imageLoader)

        // This delegate and the promoted one below take the same callbacks and differ only in the
        // leading integer, 1 here and 2 there. The map binds this one to Deal.Regular and the
        // other to Deal.Promoted.
        val dealAdapterDelegate = dealAdapterDelegateFactory.create(1,
                viewModel::onDealShown,
                viewModel::onDealClicked,
                viewModel::onDealCommentsClicked,
                viewModel::onDealBookmarkClicked,
                viewModel::onGetDealClicked,
                viewModel::onDealVotedDown,
                viewModel::onDealVotedUp,
                viewModel::onHidePinnedDealClicked,
                imageLoader,
                dateFormatter)

        val promotedDealAdapterDelegate = dealAdapterDelegateFactory.create(
                2,
                viewModel::onDealShown,
                viewModel::onDealClicked,
                viewModel::onDealCommentsClicked,
                viewModel::onDealBookmarkClicked,
                viewModel::onGetDealClicked,
                viewModel::onDealVotedDown,
                viewModel::onDealVotedUp,
                viewModel::onHidePinnedDealClicked,
                imageLoader,
                dateFormatter)

        // For discussions the distinguishing integer is the second parameter, not the first. The
        // regular/promoted split works the same way as for deals.
        val discussionAdapterDelegate = discussionAdapterDelegateFactory.create(viewModel::onDiscussionShown,
                1,
                viewModel::onDiscussionClicked,
                viewModel::onDiscussionCommentsClicked,
                viewModel::onDiscussionBookmarkClicked,
                viewModel::onHidePinnedDiscussionClicked,
                imageLoader,
                dateFormatter)

        val promotedDiscussionAdapterDelegate = discussionAdapterDelegateFactory.create(
                viewModel::onDiscussionShown,
                2,
                viewModel::onDiscussionClicked,
                viewModel::onDiscussionCommentsClicked,
                viewModel::onDiscussionBookmarkClicked,
                viewModel::onHidePinnedDiscussionClicked,
                imageLoader,
                dateFormatter)

        // Feedback delegates take no bookmark or vote callbacks, unlike deals.
        val feedbackAdapterDelegate = feedbackAdapterDelegateFactory.create(viewModel::onFeedbackShown,
                1,
                viewModel::onFeedbackClicked,
                viewModel::onFeedbackCommentsClicked,
                viewModel::onHidePinnedFeedbackClicked,
                imageLoader,
                dateFormatter)

        val promotedFeedbackAdapterDelegate = feedbackAdapterDelegateFactory.create(
                viewModel::onFeedbackShown,
                2,
                viewModel::onFeedbackClicked,
                viewModel::onFeedbackCommentsClicked,
                viewModel::onHidePinnedFeedbackClicked,
                imageLoader,
                dateFormatter)

        // Only the regular banner delegate receives a close callback.
        val listBannerRegularDelegate = listBannerRegularAdapterDelegateFactory.create(
                viewModel::onListBannerClicked,
                viewModel::onListBannerCloseClicked,
                imageLoader,
                useTabletImages)

        val listBannerIconAndTitleDelegate = listBannerIconAndTitleAdapterDelegateFactory.create(
                viewModel::onListBannerClicked,
                imageLoader,
                useTabletImages,
                dateFormatter)


        // The price comparison delegate receives the generic adapterFactory and a product
        // delegate, so it can build its own nested adapter for product rows.
        val listBannerPriceComparisonDelegate = listBannerPriceComparisonAdapterDelegateFactory.create(
                adapterFactory,
                priceComparisonProductAdapterDelegate.create(imageLoader, useTabletImages, viewModel::onPriceComparisonProductClicked),
                viewModel::onListBannerShown,
                viewModel::onPriceComparisonInfoClicked,
                imageLoader)

        // Built from the image loader alone, with no view model callbacks, so these banners report
        // no clicks back.
        val listBannerIconTitleAndDescriptionDelegate = listBannerIconTitleAndDescriptionAdapterDelegateFactory.create(imageLoader)

        // Placeholder rows report binding and info clicks, using the same callbacks as the filled
        // sponsored delegates.
        val sponsoredThreadPlaceholderDelegate = sponsoredThreadPlaceholderAdapterDelegateFactory.create(viewModel::onSponsoredItemBound,
                viewModel::onSponsoredInfoClicked,
                imageLoader)

        // Each sponsored delegate wraps both the regular and promoted plain delegates. The version
        // built with 1 serves SponsoredItemDisplayModel.Deal.Regular, and the one built with 2
        // serves Deal.Promoted.
        val sponsoredDealAdapterDelegate = sponsoredDealAdapterDelegateFactory.create(
                1,
                dealAdapterDelegate,
                promotedDealAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredThreadBookmarkClicked,
                viewModel::onSponsoredGetDealClicked,
                viewModel::onSponsoredThreadVotedDown,
                viewModel::onSponsoredThreadVotedUp,
                viewModel::onSponsoredInfoClicked)

        val sponsoredDealAdapterDelegateList = sponsoredDealAdapterDelegateFactory.create(
                2,
                dealAdapterDelegate,
                promotedDealAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredThreadBookmarkClicked,
                viewModel::onSponsoredGetDealClicked,
                viewModel::onSponsoredThreadVotedDown,
                viewModel::onSponsoredThreadVotedUp,
                viewModel::onSponsoredInfoClicked)

        // Same wrapping scheme for discussions: 1 serves the Regular sponsored class and 2 serves
        // the Promoted one. Vote and get-deal callbacks are absent here.
        val sponsoredDiscussionAdapterDelegate = sponsoredDiscussionAdapterDelegateFactory.create(
                1,
                discussionAdapterDelegate,
                promotedDiscussionAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredThreadBookmarkClicked,
                viewModel::onSponsoredInfoClicked)

        val sponsoredDiscussionAdapterDelegateList = sponsoredDiscussionAdapterDelegateFactory.create(
                2,
                discussionAdapterDelegate,
                promotedDiscussionAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredThreadBookmarkClicked,
                viewModel::onSponsoredInfoClicked)

        // Sponsored feedback has no bookmark callback, which matches the plain feedback delegates.
        val sponsoredFeedbackAdapterDelegate = sponsoredFeedbackAdapterDelegateFactory.create(
                1,
                feedbackAdapterDelegate,
                promotedFeedbackAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredInfoClicked)

        val sponsoredFeedbackAdapterDelegateList = sponsoredFeedbackAdapterDelegateFactory.create(
                2,
                feedbackAdapterDelegate,
                promotedFeedbackAdapterDelegate,
                viewModel::onSponsoredItemBound,
                viewModel::onSponsoredItemClicked,
                viewModel::onSponsoredThreadClicked,
                viewModel::onSponsoredThreadCommentsClicked,
                viewModel::onSponsoredInfoClicked)

        val timeFrameSelectorDelegate = timeFrameSelectorAdapterDelegateFactory.create(viewModel::onTimeFrameSelectorClicked)

        // Each list item is matched by its class. Several classes share one delegate instance: the
        // four empty variants, and the three footer variants. A new item class needs an entry
        // here.
        val delegatesMap = DelegatesMap(mapOf(
                ThreadItems.Empty::class to emptyViewAdapterDelegate,
                ThreadItems.EmptyDiscussion::class to emptyViewAdapterDelegate,
                ThreadItems.EmptyFeedback::class to emptyViewAdapterDelegate,
                ThreadItems.EmptyPlaceholder::class to emptyViewAdapterDelegate,
                ThreadItems.NoConsent::class to noConsentAdapterDelegate,
                FooterItems.Thread::class to footerAdapterDelegate,
                FooterItems.Discussion::class to footerAdapterDelegate,
                FooterItems.Feedback::class to footerAdapterDelegate,
                ThreadDisplayModel.Deal.Regular::class to dealAdapterDelegate,
                ThreadDisplayModel.Deal.Promoted::class to promotedDealAdapterDelegate,
                ThreadDisplayModel.Discussion.Regular::class to discussionAdapterDelegate,
                ThreadDisplayModel.Discussion.Promoted::class to promotedDiscussionAdapterDelegate,
                ThreadDisplayModel.Feedback.Regular::class to feedbackAdapterDelegate,
                ThreadDisplayModel.Feedback.Promoted::class to promotedFeedbackAdapterDelegate,
                ListBannerDisplayModel.Regular::class to listBannerRegularDelegate,
                ListBannerDisplayModel.IconAndTitle::class to listBannerIconAndTitleDelegate,
                ListBannerDisplayModel.PriceComparison::class to listBannerPriceComparisonDelegate,
                ListBannerDisplayModel.IconTitleAndDescription::class to listBannerIconTitleAndDescriptionDelegate,
                SponsoredItemDisplayModel.Placeholder::class to sponsoredThreadPlaceholderDelegate,
                SponsoredItemDisplayModel.Deal.Regular::class to sponsoredDealAdapterDelegate,
                SponsoredItemDisplayModel.Deal.Promoted::class to sponsoredDealAdapterDelegateList,
                SponsoredItemDisplayModel.Discussion.Regular::class to sponsoredDiscussionAdapterDelegate,
                SponsoredItemDisplayModel.Discussion.Promoted::class to sponsoredDiscussionAdapterDelegateList,
                SponsoredItemDisplayModel.Feedback.Regular::class to sponsoredFeedbackAdapterDelegate,
                SponsoredItemDisplayModel.Feedback.Promoted::class to sponsoredFeedbackAdapterDelegateList,
                TimeFrameSelectorDisplayModel::class to timeFrameSelectorDelegate,
                AdsDisplayModel::class to adsAdapterDelegate))

        // showLoading is handed to the adapter at creation time.
        val delegateAdapter = adapterFactory.create(delegatesMap, viewModel.showLoading)

        recyclerView.adapter = delegateAdapter

        // The layout given to the constructor must contain swipe_refresh_layout for this lookup to
        // succeed.
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The swipe callback runs the same two steps as refresh(), so both paths post the Refresh
        // event and reload with the current criteria.
        val swipeRefreshController = SwipeRefreshController(swipeRefreshLayout) {
            with(viewModel) {
                events.value = ThreadEvent.Refresh
                loadThreads(currentCriteria, true)
            }
        }

        // this.view is non-null here because onViewCreated runs after the view is created.
        val globalEventHandler = globalCommandHandlerFactory.create(requireActivity(), parentFragmentManager, viewLifecycleOwner, this.view)
        // These observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed. This keeps them from piling up when onViewCreated runs again after a
        // back-stack return.
        viewModel.navigation.observe(viewLifecycleOwner, NavigationObserver(this, swipeRefreshController, globalEventHandler))
        viewModel.state.observe(viewLifecycleOwner, ThreadStateObserver(swipeRefreshController, delegateAdapter, this, view))


        // Built from the view lifecycle and the filter actions LiveData, then used below as the
        // owner of the filter action observer.
        resumedLifecycleOwner = ResumedLifecycleOwner(viewLifecycleOwner.lifecycle, filterViewModel.actions)

        viewModel.scrollToTop.observe(viewLifecycleOwner, ScrollObserver(this))
        // This is the only observer whose owner is resumedLifecycleOwner rather than the view
        // lifecycle.
        filterViewModel.actions.observe(resumedLifecycleOwner, StateObserver(this))

        // Starting is deferred only on a fresh creation or when the view model has no state yet,
        // as after process death; a state that a retained view model holds is left as it is, so
        // recreation does not trigger a second start.
        if (savedInstanceState == null || viewModel.state.value == null) {
            // The view model is captured now and started on the first resume
            val threadListViewModel = viewModel
            runOnceOnResume {
                threadListViewModel.start()
            }
        }
    }

    companion object {
        /**
         * newInstance writes these argument keys and onViewCreated reads them back, so the two
         * must stay in step.
         */
        private const val ARG_CRITERIA = "arg:criteria"
        private const val ARG_SCREEN_NAME = "arg:screen_name"
        private const val ARG_HISTORY_ITEM_NEEDED = "arg:history_item_needed"
        /**
         * These are the keys of the default state handed to SavedStateFactory on a fresh creation.
         */
        private const val STATE_KEY_DEFAULT_CRITERIA = "state:default_criteria"
        private const val STATE_KEY_ANALYTICS_SCREEN_NAME = "state:analytics_screen_name"
        private const val STATE_KEY_HISTORY_ITEM_NEEDED = "state:history_item_needed"
        /**
         * Public so the code that opens the filter screen can use the same value that
         * onActivityResult matches.
         */
        const val REQUEST_CODE_FILTER_THREADS = 51049
        /**
         * Compared with criteria.source to decide whether to report use of the "saved" shortcut.
         */
        private const val THREAD_SOURCE_SAVED = 11
        /**
         * Packs criteria, screen name and history flag into the arguments. onViewCreated throws if
         * any of these arguments is missing.
         */
        fun newInstance(criteria: Criteria, screenName: String, historyItemNeeded: Boolean): ThreadListFragment {
            val fragment = ThreadListFragment()
            fragment.arguments = bundleOf(ARG_CRITERIA to criteria, ARG_SCREEN_NAME to screenName, ARG_HISTORY_ITEM_NEEDED to historyItemNeeded)
            return fragment
        }
    }
}
