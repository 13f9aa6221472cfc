/*
 * Hosts the merchants list fragment in the content area and reports a cancelled result when the
 * user leaves with back or the home button.
 */
package com.pelnono.apps.android.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import fragments.MerchantsFragment;

/**
 * Hosts the merchants list.
 */
public class MerchantsActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Leaving without a choice reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation; after that the fragment manager restores
        // it.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(android.R.id.content, new MerchantsFragment(), "MerchantsFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                break;
        }

        // The home item only sets the result; the navigation itself is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
