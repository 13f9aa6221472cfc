/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent, a child of
 * AppComponent, for the returned activity, fragment or service class, and registers its factory in
 * the map behind the DispatchingAndroidInjector that PepperApplication returns. An instance is
 * injected by looking up its exact class there, so a class with no method here fails with an
 * exception when it is injected, and each new screen needs a method. The children see every
 * binding of AppComponent, including the view model factory, and the two @Binds at the end map
 * interfaces onto implementations for them.
 */
package com.pelnono.apps.android.app.di;

import com.pelnono.apps.android.app.service.QuickReplyService;
import com.pelnono.apps.android.app.activity.PostDealThreadActivity;
import com.pelnono.apps.android.app.fragment.PostDealThreadFragment;
import com.pelnono.apps.android.presentation.InboxViewPagerFragment;
import com.pelnono.apps.android.presentation.MainActivity;

import inbox.ConversationsFragment;
import com.pelnono.apps.android.presentation.submissionform.PostDealActivity;
import com.pelnono.apps.android.app.activity.MerchantActivity;
import com.pelnono.apps.android.app.activity.EventActivity;
import com.pelnono.apps.android.app.activity.GroupDealsActivity;
import com.pelnono.apps.android.app.activity.GroupDiscussionsActivity;
import com.pelnono.apps.android.presentation.InboxViewPagerFragment;
import com.pelnono.apps.android.app.activity.PostDiscussionThreadActivity;
import com.pelnono.apps.android.app.activity.PostFeedbackThreadActivity;
import com.pelnono.apps.android.app.activity.SearchResultsActivity;
import com.pelnono.apps.android.app.activity.DispatchActivity;
import com.pelnono.apps.android.app.activity.KeywordsActivity;
import com.pelnono.presentation.search.SearchActivity;
import com.pelnono.presentation.search.history.SearchHistoryActivity;
import com.pelnono.apps.android.presentation.MainActivity;

import inbox.ConversationsFragment;
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment;
import com.pelnono.presentation.home.MainViewPagerFragment;
import com.pelnono.presentation.thread.ThreadListActivity;
import com.pelnono.presentation.thread.ThreadListFragment;
import com.pelnono.presentation.threadsubmission.ThreadSubmissionCheckActivity;

import cn.DelegateAdapter;
import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import en.ListItem;
import form.SubmissionFormFragment;
import fragments.KeywordsFragment;
import suggestions.SearchSuggestionsFragment;
import postdeal.GalleryImageManagerFragment;
import submissioncheck.ThreadSubmissionCheckFragment;
import tracking.AnalyticsTracker;
import tracking.AnalyticsTrackerImpl;

/** The screens that dagger-android injects, and what they share. */
@Module
public abstract class ScreensModule {

    /**
     * Activities and their fragments need separate entries, since a fragment is looked up by its
     * own class and not by its host's.
     */
    @ContributesAndroidInjector
    abstract ThreadListActivity threadListActivity();

    @ContributesAndroidInjector
    abstract ThreadListFragment threadListFragment();

    @ContributesAndroidInjector
    abstract ThreadSubmissionCheckActivity threadSubmissionCheckActivity();

    @ContributesAndroidInjector
    abstract ThreadSubmissionCheckFragment threadSubmissionCheckFragment();

    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract InboxViewPagerFragment inboxViewPagerFragment();

    @ContributesAndroidInjector
    abstract ConversationsFragment conversationsFragment();

    /**
     * Services are injected through the same map as screens.
     */
    @ContributesAndroidInjector
    abstract QuickReplyService quickReplyService();

    @ContributesAndroidInjector
    abstract MainViewPagerFragment mainViewPagerFragment();

    @ContributesAndroidInjector
    abstract PostDealThreadActivity postDealThreadActivity();

    /**
     * PostDealThreadFragment is injected from its onAttach and takes its viewModelFactory from
     * this graph.
     */
    @ContributesAndroidInjector
    abstract PostDealThreadFragment postDealThreadFragment();

    @ContributesAndroidInjector
    abstract GalleryImageManagerFragment galleryImageManagerFragment();

    @ContributesAndroidInjector
    abstract PostDealActivity postDealActivity();

    @ContributesAndroidInjector
    abstract SubmissionFormFragment submissionFormFragment();

    @ContributesAndroidInjector
    abstract MerchantActivity merchantActivity();

    @ContributesAndroidInjector
    abstract SearchResultsActivity searchResultsActivity();

    /**
     * The old and the new profile activities are different classes, and each needs its own entry.
     */
    @ContributesAndroidInjector
    abstract com.pelnono.apps.android.app.activity.UserProfileActivity userProfileActivity();

    @ContributesAndroidInjector
    abstract com.pelnono.apps.android.app.activity.UserProfileActivityOld userProfileActivityOld();

    @ContributesAndroidInjector
    abstract com.pelnono.apps.android.presentation.AuthenticatedUserProfileViewPagerFragment authenticatedUserProfileViewPagerFragment();

    @ContributesAndroidInjector
    abstract ExplorationThreadListViewPagerFragment explorationThreadListViewPagerFragment();

    @ContributesAndroidInjector
    abstract PostDiscussionThreadActivity postDiscussionThreadActivity();

    @ContributesAndroidInjector
    abstract PostFeedbackThreadActivity postFeedbackThreadActivity();

    @ContributesAndroidInjector
    abstract DispatchActivity dispatchActivity();

    @ContributesAndroidInjector
    abstract SearchActivity searchActivity();

    @ContributesAndroidInjector
    abstract SearchSuggestionsFragment searchSuggestionsFragment();

    @ContributesAndroidInjector
    abstract SearchHistoryActivity searchHistoryActivity();

    @ContributesAndroidInjector
    abstract KeywordsActivity keywordsActivity();

    @ContributesAndroidInjector
    abstract KeywordsFragment keywordsFragment();

    @ContributesAndroidInjector
    abstract GroupDealsActivity groupDealsActivity();

    @ContributesAndroidInjector
    abstract GroupDiscussionsActivity groupDiscussionsActivity();

    @ContributesAndroidInjector
    abstract EventActivity eventActivity();

    /**
     * Injecting AnalyticsTracker gives AnalyticsTrackerImpl; the binding adds no scope of its own.
     */
    @Binds
    abstract AnalyticsTracker analyticsTracker(AnalyticsTrackerImpl tracker);

    /**
     * Only DelegateAdapter.Factory with ListItem as its type argument is bound; a factory for
     * another item type finds no binding here.
     */
    @Binds
    abstract DelegateAdapter.Factory<ListItem> delegateAdapterFactory(DelegateAdapter.DefaultFactory factory);
}
