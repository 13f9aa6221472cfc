/*
 * Hosts the set-new-password form and keeps it tied to the newest reset token. The token from the
 * launch intent is handed to the fragment. A later intent with a different token replaces the
 * fragment's token, cancels any reset request in progress, returns the form to its input state and
 * clears both password fields.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import base.ProgressActivity;

import com.tippingcanoe.promodescuentos.R;

import fragments.SetNewPasswordFragment;

/**
 * Set a new password screen.
 */
public class SetNewPasswordActivity extends ProgressActivity {

    /**
     * Created on first launch or found again by its tag; onNewIntent relies on it being set.
     */
    public SetNewPasswordFragment fragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getSupportFragmentManager();

        if (savedInstanceState == null) {
            // May be null if the extra is absent; it is passed to the fragment as is.
            final String token = getIntent().getStringExtra("com.tippingcanoe.promodescuentos.extra:token");

            final SetNewPasswordFragment newFragment = new SetNewPasswordFragment();
            final Bundle args = new Bundle(1);
            args.putString("arg:token", token);
            newFragment.setArguments(args);
            fragment = newFragment;
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, fragment, "SetNewPasswordFragment");
            ft.commit();
        } else {
            fragment = (SetNewPasswordFragment) fm.findFragmentByTag("SetNewPasswordFragment");
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        final String token = intent.getStringExtra("com.tippingcanoe.promodescuentos.extra:token");

        // An empty or unchanged token leaves the form untouched.
        if (!TextUtils.isEmpty(token)) {
            final SetNewPasswordFragment fragment = this.fragment;
            if (!token.equals(fragment.token)) {
                fragment.token = token;
                final LoaderManager loaderManager = LoaderManager.getInstance(fragment);
                // The reset loader is looked up in the fragment's own LoaderManager; destroying it
                // drops the request made for the old token.
                final boolean resetRunning =
                        loaderManager.getLoader(com.tippingcanoe.promodescuentos.R.id.loader_post_user_reset_execute) != null;
                if (resetRunning) {
                    loaderManager.destroyLoader(com.tippingcanoe.promodescuentos.R.id.loader_post_user_reset_execute);
                }
                // With nothing in progress, the progress view is hidden and the form shown
                // directly; if a request was cancelled or the fragment still reports loading,
                // resetState restores the form instead.
                if (!resetRunning && !fragment.isLoading()) {
                    fragment.progressView.setVisibility(View.GONE);
                    fragment.formView.setVisibility(View.VISIBLE);
                    ((SetNewPasswordActivity) fragment.getActivity()).showProgress(false);
                } else {
                    fragment.resetState();
                }
                // Both inputs are cleared in either case, so a password typed for the old token is
                // not carried over.
                fragment.passwordInput.setText(null);
                fragment.passwordConfirmationInput.setText(null);
            }
        }
    }
}
