/*
 * Opens the thread groups screen for one thread. On a first creation it reads the thread id and
 * thread type id from the launching intent, passes them to a new ThreadGroupsFragment as arguments
 * and adds that fragment to the content container. When the activity is recreated with saved state
 * it adds nothing, so the restored fragment is not joined by a second copy. An intent without
 * extras closes the activity.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tippingcanoe.promodescuentos.R;

import screens.BaseActivity;

import core.BundleBuilder;

import fragments.ThreadGroupsFragment;

public class ThreadGroupsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            if (extras != null) {

                // A missing id falls back to -1 and reaches the fragment unchanged; the type id
                // below works the same way.
                long threadId = extras.getLong(
                    "com.tippingcanoe.promodescuentos.extra:thread_id",
                    -1L
                );

                long threadTypeId = extras.getLong(
                    "com.tippingcanoe.promodescuentos.extra:thread_type_id",
                    -1L
                );

                ThreadGroupsFragment fragment = new ThreadGroupsFragment();
                Bundle fragmentArguments = BundleBuilder.withLong(2, "arg:thread_id", threadId);
                fragmentArguments.putLong("arg:thread_type_id", threadTypeId);
                fragment.setArguments(fragmentArguments);
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The tag lets the fragment manager find this fragment again by name.
                fragmentTransaction.add(R.id.content, fragment,
                                                   "ThreadGroupsFragment");
                fragmentTransaction.commit();

            } else {
                // With no extras there are no ids to show, so the activity ends at once.
                finish();
            }
        }
    }
}
