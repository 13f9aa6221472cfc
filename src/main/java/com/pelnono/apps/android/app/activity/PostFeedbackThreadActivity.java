/*
 * Screen for posting a new feedback thread or editing one, chosen by the thread id in the intent.
 * It passes that id with a fixed thread type of 4 to a PostFeedbackThreadFragment, keeps the
 * fragment in contentFragment across recreation, and adds a back-press callback. It logs a
 * screen-view event of type 4 on every resume.
 */
package com.pelnono.apps.android.app.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import screens.BaseActivity;

import callbacks.BackPressedCallback;

import tracking.AnalyticsTracker;

import fragments.PostFeedbackThreadFragment;

import events.AnalyticsEventType;
import events.ThreadSubmissionEvent;
import events.ParamKey;

import java.util.HashMap;
import java.util.Map;

import core.BundleBuilder;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import injection.Injector;

import javax.inject.Inject;

public class PostFeedbackThreadActivity extends BaseActivity
        implements HasAndroidInjector {

    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    @Inject
    public AnalyticsTracker analyticsTracker;

    @Override
    public final AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            // The window resizes when the soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // getLongExtra returns -1 when the extra is missing, so a plain launch means a new thread;
        // an id such as 7 switches the title to editing.
        final long threadId
                = this.getIntent().getLongExtra("com.tippingcanoe.promodescuentos.extra:thread_id", -1);
        this.setTitle((threadId > -1) ? com.tippingcanoe.promodescuentos.R.string.activity_title_edit_feedback_thread : com.tippingcanoe.promodescuentos.R.string.activity_title_post_feedback_thread);
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // A fresh start builds and adds the fragment. On recreation the restored instance is
        // looked up by tag instead, so no duplicate is added.
        if (savedInstanceState == null) {
            PostFeedbackThreadFragment postFeedbackThreadFragment = new PostFeedbackThreadFragment();
            // Thread type 4 here must agree with the value sent in onResume. Unlike the discussion
            // screen, no group id is passed.
            Bundle fragmentArgs = BundleBuilder
                    .withLong(2, "arg:thread_type_id", 4L);
            fragmentArgs.putLong("arg:thread_id", threadId);
            postFeedbackThreadFragment.setArguments(fragmentArgs);
            this.contentFragment = postFeedbackThreadFragment;
            FragmentManager fragmentManager = supportFragmentManager;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Uses the same tag as the lookup below, and the two must stay identical for
            // contentFragment to be found after recreation.
            fragmentTransaction.add(com.tippingcanoe.promodescuentos.R.id.content, contentFragment, "PostDiscussionFeedbackThreadFragment");
            fragmentTransaction.commit();
        } else {
            this.contentFragment = (PostFeedbackThreadFragment) supportFragmentManager.findFragmentByTag("PostDiscussionFeedbackThreadFragment");
        }
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(9,
                this, true));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume sends one event whose only parameter is the thread type.
        final Map<ParamKey, String> parameters = new HashMap<>(1);
        parameters.put(ParamKey.THREAD_TYPE_ID, Long.toString(4L));
        this.analyticsTracker.track(new ThreadSubmissionEvent(AnalyticsEventType.THREAD_SUBMISSION_SCREEN_VIEW, parameters, "thread_submission_full_form_image_gallery"));
    }
}
