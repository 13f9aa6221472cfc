/*
 * Shows the profile editor for the user whose id comes in the launching intent. On first creation
 * it adds EditUserProfileFragment to R.id.content, and it finishes when no valid id is supplied.
 * The window resizes for the soft keyboard, and each resume records the settings_profile_admin
 * screen.
 */
package com.pelnono.apps.android.app.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsUserProperties;

import base.BaseActivity;

import com.tippingcanoe.promodescuentos.R;

import profile.EditUserProfileFragment;

public final class BasicUserProfileEditionActivity extends BaseActivity {

    public BasicUserProfileEditionActivity() {
        super(R.layout.activity_content);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            // Resize mode shrinks the window to the area above the keyboard, so the editor is laid
            // out only within the visible space.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // This runs only on first creation, because after a restore the fragment manager
        // re-creates the fragment it already holds. Adding it again here would stack a duplicate.
        if (savedInstanceState == null) {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                final long userId = bundle.getLong("com.tippingcanoe.promodescuentos.user_id", -1L);
                // -1 is the fallback for a missing extra, so any id of 0 or more is accepted and a
                // missing or negative id closes the screen.
                if (userId > -1L) {
                    final Fragment fragment = new EditUserProfileFragment();
                    final Bundle arguments = new Bundle(1);
                    // The fragment reads the id under "arg:user_id", not under the intent extra's
                    // key.
                    arguments.putLong("arg:user_id", userId);
                    fragment.setArguments(arguments);
                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.content, fragment, "EditUserProfileFragment");
                    transaction.commit();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUserProperties.trackScreen(this, "settings_profile_admin");
    }
}
