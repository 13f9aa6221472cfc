/*
 * Screen for writing a new discussion thread or editing an existing one, chosen by whether a
 * thread id arrives in the intent. It hands the thread id, the group id and a fixed thread type of
 * 3 to a PostDiscussionThreadFragment, keeps that fragment as contentFragment, and installs a
 * back-press callback. It logs a screen-view event with the same type on every resume.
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

import fragments.PostDiscussionThreadFragment;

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

public class PostDiscussionThreadActivity extends BaseActivity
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
    public final void onCreate(Bundle savedInstanceState) {
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            // The window resizes when the soft keyboard opens, so the form fields stay
            // visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Both ids stay -1 when the intent has no extras or lacks a key; -1 stands for absent.
        long threadId = -1L;
        long pepperGroupId = -1L;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            threadId = extras.getLong("com.tippingcanoe.promodescuentos.extra:thread_id", -1L);
            pepperGroupId = extras.getLong("com.tippingcanoe.promodescuentos.extra:pepper_group_id", -1L);
        }
        // Any id of 0 or more selects the edit title, and -1 selects the post title. For example,
        // threadId 42 shows the edit title.
        setTitle((threadId > -1) ? com.tippingcanoe.promodescuentos.R.string.activity_title_edit_discussion_thread : com.tippingcanoe.promodescuentos.R.string.activity_title_post_discussion_thread);
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Only a fresh start creates and adds the fragment. After recreation the FragmentManager
        // has already restored it, so the else branch fetches it by the same tag to refill
        // contentFragment.
        if (savedInstanceState == null) {
            PostDiscussionThreadFragment postDiscussionThreadFragment = new PostDiscussionThreadFragment();
            // The thread type 3 set here must match the THREAD_TYPE_ID reported in onResume.
            Bundle fragmentArgs = BundleBuilder
                    .withLong(3, "arg:thread_type_id", 3L);
            fragmentArgs.putLong("arg:group", pepperGroupId);
            fragmentArgs.putLong("arg:thread_id", threadId);
            postDiscussionThreadFragment.setArguments(fragmentArgs);
            contentFragment = postDiscussionThreadFragment;
            FragmentManager fragmentManager = supportFragmentManager;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // This tag is the one used for the lookup in the else branch. Changing one without the
            // other leaves contentFragment null after recreation.
            fragmentTransaction.add(com.tippingcanoe.promodescuentos.R.id.content, contentFragment, "PostDiscussionFeedbackThreadFragment");
            fragmentTransaction.commit();
        } else {
            contentFragment = (PostDiscussionThreadFragment) supportFragmentManager.findFragmentByTag("PostDiscussionFeedbackThreadFragment");
        }
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(8,
                this, true));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen logs another screen view.
        final Map<ParamKey, String> parameters = new HashMap<>(1);
        parameters.put(ParamKey.THREAD_TYPE_ID, Long.toString(3L));
        this.analyticsTracker.track(new ThreadSubmissionEvent(AnalyticsEventType.THREAD_SUBMISSION_SCREEN_VIEW, parameters, "thread_submission_full_form_image_gallery"));
    }
}
