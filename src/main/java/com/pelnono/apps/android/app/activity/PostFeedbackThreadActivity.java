package com.pelnono.apps.android.app.activity;

import args.AnalyticsArgs;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import screens.BaseActivity;

import callbacks.BackPressedCallback;

import tracking.AnalyticsTracker;
import tracking.AnalyticsTrackerImpl;

import fragments.PostFeedbackThreadFragment;

import events.AnalyticsEventType;
import events.ThreadSubmissionEvent;
import events.ParamKey;

import helpers.TransactionHelper;

import java.util.HashMap;
import java.util.Map;

import transaction.FragmentTransaction;

import injection.ActivityIntentUtils;

import injector.AndroidInjector;
import injector.HasAndroidInjector;

public class PostFeedbackThreadActivity extends BaseActivity
        implements HasAndroidInjector {

    public AndroidInjector androidInjector;

    public AnalyticsTracker analyticsTracker;

    @Override
    public final AndroidInjector androidInjector() {
        return androidInjector;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityIntentUtils.inject(this);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            // Mode 16 resizes the window when the soft keyboard opens.
            window.setSoftInputMode(16);
        }
        // -1 means no thread id; any value of 0 or more means an existing feedback thread is being
        // edited.
        final long long1
                = this.getIntent().getLongExtra("com.tippingcanoe.promodescuentos.extra:thread_id", -1);
        this.setTitle((long1 > -1) ? com.tippingcanoe.promodescuentos.R.string.activity_title_edit_feedback_thread : com.tippingcanoe.promodescuentos.R.string.activity_title_post_feedback_thread);
        final FragmentManager supportFragmentManager = super.M.s();
        if (savedInstanceState == null) {
            PostFeedbackThreadFragment postFeedbackThreadFragment = new PostFeedbackThreadFragment();
            // Feedback threads use type 4, and onResume reports the same type.
            Bundle intentExtras = AnalyticsArgs
                    .newBundle(2, "arg:thread_type_id", 4L);
            intentExtras.putLong("arg:thread_id", long1);
            postFeedbackThreadFragment.T0(intentExtras);
            this.contentFragment = postFeedbackThreadFragment;
            FragmentManager fragmentManager = supportFragmentManager;
            FragmentTransaction fragmentTransaction = TransactionHelper
                    .begin(fragmentManager, fragmentManager);
            // The tag matches the lookup used when the activity is recreated.
            fragmentTransaction.addOperation(com.tippingcanoe.promodescuentos.R.id.content, contentFragment, "PostDiscussionFeedbackThreadFragment", 1);
            fragmentTransaction.commitInternal(false);
        } else {
            // On recreation the fragment is restored by the system, so it is only looked up by
            // tag.
            this.contentFragment = (PostFeedbackThreadFragment) supportFragmentManager.findFragmentByTag("PostDiscussionFeedbackThreadFragment");
        }
        // Registers the back-press callback against this activity's lifecycle.
        b().a(this, new BackPressedCallback(9,
                this, true));
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Map<ParamKey, String> map
                = (Map<ParamKey, String>) new HashMap(1);
        // Must match the type id 4 given to the fragment in onCreate.
        map.put(ParamKey.THREAD_TYPE_ID, Long.toString(4L));
        AnalyticsTracker analyticsTracker = this.analyticsTracker;
        ((AnalyticsTrackerImpl) analyticsTracker).track(new ThreadSubmissionEvent(AnalyticsEventType.THREAD_SUBMISSION_SCREEN_VIEW, map, "thread_submission_full_form_image_gallery"));
    }
}
