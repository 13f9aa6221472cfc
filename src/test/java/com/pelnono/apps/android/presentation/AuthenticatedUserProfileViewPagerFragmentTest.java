/*
 * Checks that selecting the profile item in MainActivity's bottom navigation, for a signed-in
 * user, puts AuthenticatedUserProfileViewPagerFragment into main_content. The fragment must show
 * three tabs, the second titled "My threads", and its adapter must be bound to user id 1. Both the
 * fragment and its tabs appear asynchronously, so the test polls with StandIn.waitFor before
 * reading either.
 */
package com.pelnono.apps.android.presentation;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatedUserProfileViewPagerFragmentTest {
    private final ApiServer api = StandIn.start();

    public AuthenticatedUserProfileViewPagerFragmentTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void theProfileTabShowsTheSignedInUsersPages() throws Exception {
        StandIn.signIn("alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_item_profile);
        // Switching tabs replaces the fragment asynchronously, so polling prevents the cast below
        // from seeing the previous fragment.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AuthenticatedUserProfileViewPagerFragment);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        AuthenticatedUserProfileViewPagerFragment profile = (AuthenticatedUserProfileViewPagerFragment) fragment;
        // The tabs are filled after the fragment is attached, so the test waits for all three
        // before reading their titles.
        StandIn.waitFor(() -> profile.tabLayout.getTabCount() == 3);
        assertEquals(3, profile.tabLayout.getTabCount());
        assertEquals("My threads", profile.tabLayout.getTabAt(1).getText().toString());
        // The adapter must carry the id of the signed-in account, not an id taken from elsewhere.
        assertEquals(Long.valueOf(1), profile.adapter.getUserId());
    }
}
