package com.pelnono.presentation.threadsubmission;

import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.c2_2;
import androidx.lifecycle.i2_2;

import base.BaseActivity;

import callbacks.ActivityEventCallback;

import com.tippingcanoe.promodescuentos.R;

import factory.ViewModelFactoryProvider;

import hu.o_2;

import java.util.List;

import or.z0_2;

import providers.ActivityFactoryProvider;
import providers.ActivityStoreProvider;

import session.SessionHandler;

import submissioncheck.ThreadSubmissionCheckFragment;
import submissioncheck.ThreadSubmissionCheckViewModel;

import uu.x_2;

import zt.d_2;
import zt.e_2;

/**
 * Hosts the submission check screen and restores its title and toolbar elevation after recreation.
 */
public final class ThreadSubmissionCheckActivity extends BaseActivity implements e_2 {
    public static final int DEFAULT_INT = 0;
    public d_2 injector;
    public SessionHandler sessionHandler;
    public i2_2 viewModelFactory;
    public final ViewModelLazy viewModel = new ViewModelLazy(x_2.a(ThreadSubmissionCheckViewModel.class), new ActivityStoreProvider(this, 18), new ViewModelFactoryProvider(this, 24), new ActivityFactoryProvider(this, 18));

    public ThreadSubmissionCheckActivity() {
        super((int) R.layout.activity_thread_submission_check);
    }

    /**
     * The check fragment sits flush with the toolbar, so elevation is removed while it is the
     * first fragment and otherwise taken from the theme's action bar style.
     */
    public final void updateToolbarElevation() {
        List<Fragment> fragments = M.s().c.n();
        z0_2.G(fragments, "getFragments(...)");
        boolean useThemeElevation = true;
        // A null result when there are no fragments fails the instanceof check, so an empty stack
        // gets the theme elevation.
        if (o_2.y1(0, fragments) instanceof ThreadSubmissionCheckFragment) {
            useThemeElevation = false;
        }
        if (useThemeElevation) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true);
            // Falls back to 0 when the style defines no elevation.
            A().setElevation(getTheme().obtainStyledAttributes(typedValue.resourceId, new int[]{R.attr.elevation}).getDimension(0, 0.0f));
            return;
        }
        A().setElevation(0.0f);
    }

    @Override
    public final d_2 d() {
        d_2 androidInjector = this.injector;
        if (androidInjector != null) {
            return androidInjector;
        }
        // Reached only when injection has not set the injector; this call is expected to throw,
        // and the throw keeps the compiler satisfied.
        z0_2.B0("androidInjector");
        throw null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Runs before super.onCreate so injection happens before the fragment manager restores any
        // fragments that may depend on it.
        z7.i_2.w0(this);
        super.onCreate(bundle);
        String str = null;
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding again would duplicate the screen.
        if (bundle == null) {
            Bundle extras = getIntent().getExtras();
            // Both extras are optional: a missing voucher flag means false, and a missing link
            // means null.
            boolean startOnVoucherTab = extras != null ? extras.getBoolean("com.pelnono.presentation.extra:should_start_on_voucher_tab") : false;
            Bundle extras2 = getIntent().getExtras();
            String sharedLink = extras2 != null ? extras2.getString("com.pelnono.presentation.extra:shared_link") : null;
            A().setElevation(0.0f);
            FragmentManager fragmentManager = M.s();
            z0_2.G(fragmentManager, "getSupportFragmentManager(...)");
            n4.a_2 transaction = new n4.a_2(fragmentManager);
            Fragment threadSubmissionCheckFragment = new ThreadSubmissionCheckFragment();
            // Intent extra keys are mapped to the fragment's own argument keys, which must match
            // what the fragment reads.
            Bundle bundle2 = new Bundle(2);
            bundle2.putBoolean("arg:should_start_on_voucher_tab", startOnVoucherTab);
            bundle2.putString("arg:shared_link", sharedLink);
            threadSubmissionCheckFragment.T0(bundle2);
            transaction.g(R.id.activity_thread_submission_check_content, threadSubmissionCheckFragment, (String) null, 1);
            transaction.e(false);
        } else {
            // After recreation the restored fragments decide the elevation, and the title saved in
            // onSaveInstanceState is put back.
            updateToolbarElevation();
            CharSequence title = bundle.getString("com.pelnono.presentation.state:title");
            if (title != null) {
                str = title.toString();
            }
            setTitle(str);
        }
        // Observe the view model's events for the lifetime of this activity
        ((ThreadSubmissionCheckViewModel) this.viewModel.getValue()).events.f(this, new c2_2(27, new ActivityEventCallback(this, 21)));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        z0_2.I(bundle, "outState");
        // Saved before super so it sits in the same bundle that onCreate reads back under this
        // key.
        bundle.putString("com.pelnono.presentation.state:title", getTitle().toString());
        super.onSaveInstanceState(bundle);
    }
}
