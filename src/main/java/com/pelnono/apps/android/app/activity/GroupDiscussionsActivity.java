/*
 * Screen listing a group's discussions, built on a shared discussion base that asks it for icons,
 * plural strings, count keys and analytics properties. On creation it injects its dependencies,
 * lets the base class set up, and then binds to the activity a DiscussionsViewModel obtained from
 * the injected factory.
 */
package com.pelnono.apps.android.app.activity;

import analytics.AnalyticsHelper;

import tracking.TrackingProperties;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import screens.DiscussionBaseActivity;

import com.pelnono.analytics.model.OcularContext;

import discussions.DiscussionsViewModel;

import binding.ActivityBinder;

import injection.Injector;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

public class GroupDiscussionsActivity extends DiscussionBaseActivity
        implements HasAndroidInjector {

    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Starts with no group selected (-1) and outside merchant mode.
     */
    public GroupDiscussionsActivity() {
        this.groupId = -1;
        this.merchantMode = false;
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public final int getThreadCountIcon() {
        return com.tippingcanoe.promodescuentos.R.drawable.ic_discussion_16dp;
    }

    @Override
    public final int getThreadCountPlurals() {
        return com.tippingcanoe.promodescuentos.R.plurals.merchant_discussion_group_discussions;
    }

    @Override
    public final int getCommentCountIcon() {
        return com.tippingcanoe.promodescuentos.R.drawable.ic_comment_16dp;
    }

    @Override
    public final int getCommentCountPlurals() {
        return com.tippingcanoe.promodescuentos.R.plurals.merchant_discussion_group_comments;
    }

    @Override
    public final String getThreadCountKey() {
        return "groups_thread_count";
    }

    @Override
    public final String getCommentCountKey() {
        return "groups_comment_count";
    }

    @Override
    public final TrackingProperties buildAnalyticsEvent() {
        final TrackingProperties analyticsEvent = AnalyticsHelper
                .createProperties("screen_name", "group_discussions");
        analyticsEvent.put(this.groupId, "group_id");
        return analyticsEvent;
    }

    @Override
    public final OcularContext getOcularContext() {
        return buildAnalyticsEvent().toOcularContext();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the injected fields are set during base setup,
        // and viewModelFactory is ready before the ViewModelProvider uses it.
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        ActivityBinder
                .bind(this, new ViewModelProvider(this, viewModelFactory)
                        .get(DiscussionsViewModel.class));
    }
}
