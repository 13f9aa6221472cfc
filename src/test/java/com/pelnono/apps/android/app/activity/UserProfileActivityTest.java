/*
 * Exercises the user profile screen under Robolectric against the stub API server, signing in as
 * different users to compare another user's profile with one's own. The tests read the header
 * views, fill a fresh RoboMenu to check which menu items are visible, and read the first page of
 * the thread list from the view pager. They follow and unfollow, mute and unmute, and check the
 * popovers that appear. One test runs the edit flow, where one edit activity forwards to another
 * whose result reloads the profile, and then signs out and resumes the profile.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnono.apps.android.tools.AccountUtils;
import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.calltoactions.PepperCallToActionsButton;
import com.pelnono.presentation.thread.ThreadListFragment;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private final ApiServer api = StandIn.start();

    /**
     * The throws clause lets the field initializer start the server with checked exceptions.
     */
    public UserProfileActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static <T extends Activity> T open(Class<T> type, long userId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("com.tippingcanoe.promodescuentos.extra:user_id", userId);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TextView name = activity.findViewById(R.id.header_title);
        EmptyView empty = activity.findViewById(R.id.header_empty_view);
        // The test waits for either the name or the empty view, so this helper works for unknown
        // users too.
        StandIn.waitFor(() -> name.getText().length() > 0 || empty.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PepperCallToActionsButton follow(Activity activity) {
        return activity.findViewById(R.id.layout_activity_user_profile_header_button_follow);
    }

    private static Menu menu(Activity activity) {
        // A new menu is made and filled on each call, so item visibility matches the activity's
        // state at the moment of the call.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static List<String> titles(UserProfileActivity activity) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Waits until the first page exists and its view model is Loaded before reading rows.
        StandIn.waitFor(() -> page(activity) != null && page(activity).viewModel.getState().getValue() instanceof ThreadState.Loaded);
        for (ListItem item : ((DelegateAdapter) page(activity).getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        return titles;
    }

    private static ThreadListFragment page(UserProfileActivity activity) {
        Fragment pager = activity.viewPagerFragment.getChildFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment");
        // The pager may not exist yet, so a missing pager gives a null page.
        Fragment page = pager == null ? null : pager.getChildFragmentManager().findFragmentByTag("f0");
        return page instanceof ThreadListFragment && page.getView() != null ? (ThreadListFragment) page : null;
    }

    @Test
    public void showsAnotherUsersHeaderThreadsAndBannerAndFollowToggles() throws Exception {
        // The signed-in user is bob, and user 1 is alice, so the profile is someone else's.
        StandIn.signIn("bob");
        UserProfileActivity activity = open(UserProfileActivity.class, 1);
        assertEquals("alice", text(activity, R.id.header_title));
        assertEquals("2 deals", text(activity, R.id.header_deal_count));
        // On profiles, the view with the voucher count id shows the follower count.
        assertEquals("1 follower", text(activity, R.id.header_voucher_count));
        String joined = text(activity, R.id.layout_activity_user_profile_header_date_joined);
        assertTrue(joined.startsWith("Joined "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_user_profile_header_second_badge).getVisibility());
        // Alice's profile hides the user type banner.
        assertEquals(View.GONE, activity.userTypeBanner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_user_profile_header_button_message).getVisibility());
        assertTrue(titles(activity).containsAll(List.of("Coffee maker", "Old TV 32 inch")));

        // Follow, then unfollow: the server's followers and the button follow.
        assertFalse(follow(activity).isChecked());
        follow(activity).performClick();
        StandIn.waitFor(() -> follow(activity).isChecked());
        assertTrue(follow(activity).isChecked());
        // Following appends bob's id 2 after the existing follower 3, and the header count goes
        // from 1 to 2.
        assertEquals(List.of(3L, 2L), api.find("users", 1).get("followers"));
        assertEquals("2 followers", text(activity, R.id.header_voucher_count));
        // The joined date must not change when the header refreshes after a follow.
        assertEquals(joined, text(activity, R.id.layout_activity_user_profile_header_date_joined));
        // A second click unfollows and takes id 2 off the list again.
        follow(activity).performClick();
        StandIn.waitFor(() -> !follow(activity).isChecked());
        assertEquals(List.of(3L), api.find("users", 1).get("followers"));

        // Bob's own banner expands and collapses; the old screen shows the same user.
        UserProfileActivity bob = open(UserProfileActivity.class, 2);
        assertEquals(View.VISIBLE, bob.userTypeBanner.getVisibility());
        assertEquals("Moderator", text(bob, R.id.user_type_banner_title));
        // A tap on the first half of the banner shows its description.
        bob.findViewById(R.id.user_type_banner_first_half_foreground).performClick();
        StandIn.waitFor(() -> bob.userTypeBanner.descriptionView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bob.userTypeBanner.descriptionView.getVisibility());
        // The old profile screen loads the same user 1 header.
        assertEquals("alice", text(open(UserProfileActivityOld.class, 1), R.id.header_title));
    }

    @Test
    public void muteAndUnmuteShowTheirPopoversAndTheServersAnswers() throws Exception {
        StandIn.signIn("alice");
        // Alice views bob, so the mute item is shown.
        UserProfileActivity activity = open(UserProfileActivity.class, 2);
        assertTrue(menu(activity).findItem(R.id.menu_ignore).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_ignore));
        // The screen sets the ignored field once the server accepts the mute.
        StandIn.waitFor(() -> activity.ignored);
        assertEquals("Muted", text(activity, R.id.popover_title));
        // Alice, user 1, now has bob's id in her muted list.
        assertEquals(List.of(2L), api.find("users", 1).get("muted"));
        assertTrue(menu(activity).findItem(R.id.menu_unignore).isVisible());

        // Muting again is refused by the server (already muted); unmuting shows the unmuted popover.
        activity.setUserIgnored(true);
        // The refused mute adds a popover, found as child 3 of the coordinator layout, so the test
        // waits until there are more than three children.
        StandIn.waitFor(() -> activity.coordinatorLayout.getChildCount() > 3);
        View popover = activity.coordinatorLayout.getChildAt(3);
        // The message must match the string resource for an already muted user.
        assertEquals(activity.getString(R.string.popover_user_already_muted_message), ((TextView) popover.findViewById(R.id.popover_message)).getText().toString());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_unignore));
        StandIn.waitFor(() -> !activity.ignored);
        // Unmuting leaves alice's muted list empty.
        assertEquals(List.of(), api.find("users", 1).get("muted"));
    }

    @Test
    public void ownProfileHidesFollowAndAnEditSavedReloadsIt() throws Exception {
        StandIn.signIn("alice");
        UserProfileActivity activity = open(UserProfileActivity.class, 1);
        // On her own profile, alice sees no follow button and no mute item.
        assertEquals(View.GONE, follow(activity).getVisibility());
        assertFalse(menu(activity).findItem(R.id.menu_ignore).isVisible());
        assertTrue(menu(activity).findItem(R.id.menu_edit).isVisible());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_edit));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The edit item starts its screen for a result with this request code.
        assertEquals(49749, request.requestCode);
        // This first screen starts another activity, and that intent is used to build the basic
        // edit screen.
        Activity forward = Robolectric.buildActivity(AdvancedUserProfileEditionActivity.class, request.intent).setup().get();
        Intent editIntent = shadowOf(forward).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(BasicUserProfileEditionActivity.class, editIntent).setup().get();
        EditText title = edit.findViewById(R.id.edit_user_profile_title);
        // The title field fills in from the server, so the test waits before reading the seeded
        // "Deal hunter".
        StandIn.waitFor(() -> title.getText().length() > 0);
        assertEquals("Deal hunter", title.getText().toString());
        title.setText("Bargain queen");
        edit.findViewById(R.id.edit_user_profile_save).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Bargain queen", api.find("users", 1).get("title"));

        // RESULT_OK with no data goes back to the profile, which reloads until its title field
        // shows the new value.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> "Bargain queen".equals(activity.title));
        assertEquals("Bargain queen", activity.title);

        // Signed out elsewhere, back on the profile: it is no longer the viewer's own.
        assertTrue(StandIn.inBackground(() -> AccountUtils.logout(activity)));
        // The resume makes the profile read the account again, after which the edit item is
        // hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertFalse(menu(activity).findItem(R.id.menu_edit).isVisible());
    }

    @Test
    public void anUnknownUserShowsNotFound() throws Exception {
        // Id 99 belongs to no seeded user, so the header shows the not-found empty view.
        UserProfileActivity activity = open(UserProfileActivity.class, 99);
        assertEquals(EmptyView.Type.USER_NOT_FOUND, ((EmptyView) activity.findViewById(R.id.header_empty_view)).type);
        assertEquals("User not found", text(activity, R.id.header_empty_view));
    }
}
