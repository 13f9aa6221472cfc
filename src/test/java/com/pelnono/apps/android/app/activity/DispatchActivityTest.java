/*
 * Robolectric tests of a dispatcher activity that turns a viewed link into the start of another
 * screen. open builds the activity with an ACTION_VIEW intent for a URI and runs setup, and opened
 * waits until the dispatcher is finishing and then takes the intent it started. Tests map site
 * paths to screens and their extras, and send an unknown site path to the main screen and a
 * foreign link to a chooser. They also require sign-in before the saved list and handle a second
 * link delivered to the same instance.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelnono.apps.android.presentation.MainActivity;
import com.pelnono.presentation.model.ExplorationDefinition;
import com.pelnono.presentation.signin.SignInActivity;
import com.pelnono.presentation.thread.ThreadListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.ApiServer;
import testing.StandIn;
import zo.ThreadListViewModel;

@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {
    private static final String SITE = "https://www.promodescuentos.com/";
    private final ApiServer api = StandIn.start();

    /**
     * This constructor declares the checked exception that the field initializer's StandIn.start()
     * may throw.
     */
    public DispatchActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static ActivityController<DispatchActivity> open(String link) {
        return Robolectric.buildActivity(DispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    /** The screen that the dispatcher started, once it is done. */
    private static Intent opened(Activity dispatch) throws InterruptedException {
        // Waiting on isFinishing means the started intent is read only once the dispatcher has
        // stopped working.
        StandIn.waitFor(dispatch::isFinishing);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next one.
        return shadowOf(dispatch).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void siteLinksOpenTheirScreens() throws Exception {
        // The id is the number that ends the slug: a path ending in -1 gives thread id 1, just as
        // the event link below gives event id 1.
        Intent thread = opened(open(SITE + "deals/smart-tv-55-inch-4k-1").get());
        assertEquals(DealThreadActivity.class.getName(), screen(thread));
        // A default of 0 makes a missing extra fail the check.
        assertEquals(1L, thread.getLongExtra(DealThreadActivity.EXTRA_THREAD_ID, 0));
        Intent merchant = opened(open(SITE + "merchants/2").get());
        assertEquals(MerchantActivity.class.getName(), screen(merchant));
        assertEquals(2L, merchant.getLongExtra("com.tippingcanoe.promodescuentos.extra:merchant_id", 0));
        Intent search = opened(open(SITE + "search?q=tv").get());
        assertEquals(SearchResultsActivity.class.getName(), screen(search));
        assertEquals("tv", search.getStringExtra(SearchManager.QUERY));
        Intent group = opened(open(SITE + "groups/1").get());
        assertEquals(GroupDealsActivity.class.getName(), screen(group));
        Intent event = opened(open(SITE + "events/buen-fin-1").get());
        assertEquals(1L, event.getLongExtra("com.tippingcanoe.promodescuentos.extra:event_id", 0));
        Intent user = opened(open(SITE + "profile/2").get());
        assertEquals(UserProfileActivity.class.getName(), screen(user));
        assertEquals(2L, user.getLongExtra("com.tippingcanoe.promodescuentos.extra:user_id", 0));
        Intent reset = opened(open(SITE + "reset-password/reset-alice").get());
        assertEquals(SetNewPasswordActivity.class.getName(), screen(reset));
        assertEquals("reset-alice", reset.getStringExtra("com.tippingcanoe.promodescuentos.extra:token"));
    }

    @Test
    public void unknownLinkGoesToAnotherAppElseTheMainScreen() throws Exception {
        // A site path with no known screen falls back to the main screen.
        assertEquals(MainActivity.class.getName(), screen(opened(open(SITE + "unknown/page").get())));
        Uri link = Uri.parse("https://elsewhere.example.com/page");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Browse";
        // This registers an app that resolves ACTION_VIEW for the foreign link. The dispatcher
        // then offers it through a chooser whose inner intent targets that app with the same data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
        Intent chooser = opened(open(link.toString()).get());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.browser.Browse", target.getComponent().getClassName());
        assertEquals(link, target.getData());
    }

    @Test
    public void signedOutSavedLinkAsksToSignInFirstAndCancelCloses() throws Exception {
        DispatchActivity cancelled = open(SITE + "saved").get();
        // Cancelling the sign-in result makes the dispatcher finish. The sign-in intent has
        // already been taken from the queue, so the null check confirms that nothing else was
        // started.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        DispatchActivity dispatch = open(SITE + "saved").get();
        ShadowActivity.IntentForResult signIn = shadowOf(dispatch).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), screen(signIn.intent));
        // The sign-in screen is started for a result with this request code.
        assertEquals(20443, signIn.requestCode);
        // The account must exist before the OK result arrives so the dispatcher can go on to the
        // saved list.
        StandIn.signIn("alice");
        shadowOf(dispatch).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Intent saved = opened(dispatch);
        assertEquals(ThreadListActivity.class.getName(), screen(saved));
        ExplorationDefinition list = saved.getParcelableExtra("com.pelnono.presentation.extra:exploration_definition");
        // The saved list is a thread list whose exploration criteria carry the saved source.
        assertEquals(ThreadListViewModel.SOURCE_SAVED, list.getCriteria().getSource());
    }

    @Test
    public void aSecondLinkRestartsTheLoader() throws Exception {
        ActivityController<DispatchActivity> controller = open(SITE + "merchants/1");
        assertEquals(MerchantActivity.class.getName(), screen(opened(controller.get())));
        // opened() cannot be reused here, because the activity is already finishing from the first
        // link and isFinishing would pass at once. Instead the test waits on
        // peekNextStartedActivity, which looks without consuming, and then takes the intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "deals/2")));
        StandIn.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(DealThreadActivity.class.getName(), screen(shadowOf(controller.get()).getNextStartedActivity()));
    }
}
