/*
 * Opens the report form for one thread. The thread and thread type ids from the intent extras are
 * copied into the arguments of a report-thread fragment in the content container, and the screen
 * is tracked on each resume.
 */
package com.pelnono.apps.android.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsUserProperties;

import base.BaseActivity;

import com.tippingcanoe.promodescuentos.R;

import core.BundleBuilder;

import fragments.ReportThreadFragment;

/**
 * Report thread screen.
 */
public class ReportThreadActivity extends BaseActivity {

    public ReportThreadActivity() {
        // Uses the shared single-container layout that provides R.id.content.
        super(R.layout.activity_content);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        if (args != null) {
            // Missing ids default to -1 and are passed on unchanged; only a missing extras bundle
            // closes the screen.
            final long threadId = args.getLong("com.tippingcanoe.promodescuentos.extra:thread_id", -1L);
            final long threadTypeId = args.getLong("com.tippingcanoe.promodescuentos.extra:thread_type_id", -1L);

            // After recreation the fragment manager restores the fragment, so it is added only
            // once.
            if (savedInstanceState == null) {
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                final ReportThreadFragment fragment = new ReportThreadFragment();
                // A capacity of 2 fits the two ids.
                final Bundle fragmentArgs = BundleBuilder.withLong(2, "arg:thread_id", threadId);
                fragmentArgs.putLong("arg:thread_type_id", threadTypeId);
                fragment.setArguments(fragmentArgs);
                ft.add(R.id.content, fragment, "ReportThreadFragment");
                ft.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUserProperties.trackScreen(this, "thread_report");
    }

}
