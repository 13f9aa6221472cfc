/*
 * Hosts the screen where a user checks a link before posting, and routes its results on to the
 * deal or voucher posting form. On a fresh start it turns the launching Intent's extras into
 * arguments for a ThreadSubmissionCheckFragment and adds that fragment. On recreation it restores
 * the title and toolbar elevation instead. View model events drive navigation: an OpenForm event
 * starts the form activity with a thread type id and pre-filled fields, and a Command goes to the
 * global handler. Each handled event is then reported back to the view model. Dependencies come
 * from Dagger, and the activity also supplies an injector to its fragments.
 */
package com.pelnono.presentation.threadsubmission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import an.Command;
import an.GlobalCommandHandler;

import base.BaseActivity;

import com.pelnono.presentation.model.ThreadSubmissionUserPreFilledFields;
import com.tippingcanoe.promodescuentos.R;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import injection.Injector;

import java.util.List;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;

import session.SessionHandler;

import submissioncheck.ThreadSubmissionCheckFragment;
import submissioncheck.ThreadSubmissionCheckViewModel;

public final class ThreadSubmissionCheckActivity extends BaseActivity implements HasAndroidInjector {
    public static final int DEFAULT_INT = 0;
    @Inject public DispatchingAndroidInjector<Object> injector;
    @Inject public SessionHandler sessionHandler;
    @Inject public ViewModelProvider.Factory viewModelFactory;
    /**
     * Built on the first getValue(). The factory lambda reads the injected field only then, so the
     * first access must come after Injector.inject, as it does in onCreate.
     */
    public final ViewModelLazy<ThreadSubmissionCheckViewModel> viewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(ThreadSubmissionCheckViewModel.class),
            this::getViewModelStore, () -> viewModelFactory, this::getDefaultViewModelCreationExtras);

    public ThreadSubmissionCheckActivity() {
        super(R.layout.activity_thread_submission_check);
    }

    /**
     * The check fragment gets a flat toolbar with elevation 0. Any other first fragment gets the
     * elevation declared in the theme's action bar style, read with a default of 0, and so does
     * having no fragment, since getOrNull gives null on an empty list.
     */
    public final void updateToolbarElevation() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean useThemeElevation = true;
        if (CollectionsKt.getOrNull(fragments, 0) instanceof ThreadSubmissionCheckFragment) {
            useThemeElevation = false;
        }
        if (useThemeElevation) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true);
            TypedArray styledAttributes = getTheme().obtainStyledAttributes(typedValue.resourceId, new int[]{R.attr.elevation});
            getSupportActionBar().setElevation(styledAttributes.getDimension(0, 0.0f));
            // Releases the styled attribute array once the dimension has been read.
            styledAttributes.recycle();
            return;
        }
        getSupportActionBar().setElevation(0.0f);
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        // Hands the injected injector out to fragments. If injection has not run yet, the call
        // below always throws, so the line after it is never reached.
        AndroidInjector<Object> androidInjector = this.injector;
        if (androidInjector != null) {
            return androidInjector;
        }
        Intrinsics.throwUninitializedPropertyAccessException("androidInjector");
        throw null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so that the fields are already set, including the
        // injector handed to fragments that super.onCreate restores.
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        String restoredTitle = null;
        // A null state means a first launch; missing extras fall back to false and a null link.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            boolean startOnVoucherTab = extras != null ? extras.getBoolean("com.pelnono.presentation.extra:should_start_on_voucher_tab") : false;
            String sharedLink = extras != null ? extras.getString("com.pelnono.presentation.extra:shared_link") : null;
            // Set to 0 directly because the check fragment added below is not yet in the manager
            // at this point, so updateToolbarElevation would not see it.
            getSupportActionBar().setElevation(0.0f);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment threadSubmissionCheckFragment = new ThreadSubmissionCheckFragment();
            Bundle fragmentArgs = new Bundle(2);
            fragmentArgs.putBoolean("arg:should_start_on_voucher_tab", startOnVoucherTab);
            fragmentArgs.putString("arg:shared_link", sharedLink);
            threadSubmissionCheckFragment.setArguments(fragmentArgs);
            transaction.add(R.id.activity_thread_submission_check_content, threadSubmissionCheckFragment);
            transaction.commit();
        } else {
            // On recreation, super.onCreate has already restored the fragments, so the elevation
            // can be derived from them. A missing saved title leads to setTitle(null).
            updateToolbarElevation();
            CharSequence title = savedInstanceState.getString("com.pelnono.presentation.state:title");
            if (title != null) {
                restoredTitle = title.toString();
            }
            setTitle(restoredTitle);
        }
        // Observe the view model's events for the lifetime of this activity
        this.viewModel.getValue().events.observe(this, this::onEvent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the title so that onCreate can restore it after recreation.
        outState.putString("com.pelnono.presentation.state:title", getTitle().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * The home "add" chooser's entry. With a link, the check screen opens with an empty link field
     * (no shared_link extra: the user pastes or types the link to check); without one there is no
     * link to check, so the deal form opens straight away.
     */
    public static Intent createIntent(Context context, boolean withLink) {
        // With withLink true, this activity starts with no extras, so onCreate passes false and a
        // null link to the fragment. With false, the form opens with type id 1 and a null fields
        // extra.
        return withLink ? new Intent(context, ThreadSubmissionCheckActivity.class) : formIntent(context, 1L, null);
    }

    /** The deal (1) or voucher (2) form, with the pre-filled fields. */
    private static Intent formIntent(Context context, long threadTypeId, ThreadSubmissionUserPreFilledFields fields) {
        // The type id is put as a long and has to be read back as one. The fields go in as a
        // Parcelable extra and may be null.
        return new Intent(context, com.pelnono.apps.android.app.activity.PostDealThreadActivity.class)
                .putExtra("com.tippingcanoe.promodescuentos.extra:thread_type_id", threadTypeId)
                .putExtra("com.tippingcanoe.promodescuentos.extra:pre-filled_fields", fields);
    }

    /** Goes on to the form with what the check found, or runs a command such as opening the posted thread. */
    private void onEvent(Object event) {
        if (event instanceof ThreadSubmissionCheckViewModel.OpenForm) {
            ThreadSubmissionCheckViewModel.OpenForm form = (ThreadSubmissionCheckViewModel.OpenForm) event;
            startActivity(formIntent(this, form.getThreadTypeId(), form.getPreFilledFields()));
        } else if (event instanceof Command) {
            new GlobalCommandHandler(this, null).handle((Command) event);
        } else {
            // Any other event is left unacknowledged, because onEventHandled is not called for it.
            return;
        }
        this.viewModel.getValue().onEventHandled();
    }
}
