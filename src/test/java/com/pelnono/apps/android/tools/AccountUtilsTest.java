/*
 * Covers the AccountUtils account lifecycle: the anonymous state, sign-in through StandIn.signIn,
 * the user, token and messaging getters, and logout. Before logout the test writes a merchants row
 * through the content resolver and a tracked_notifications row through the app database. The
 * checks after logout then show that both are cleared together with the account. A separate test
 * pins that getUserId throws NoAuthAccountFoundException when no one is signed in.
 */
package com.pelnono.apps.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelnono.apps.android.app.PepperApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contract.PepperContract;
import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer api = StandIn.start();

    public AccountUtilsTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void signInSavesTheAccountAndLogoutClearsIt() throws Exception {
        assertFalse(AccountUtils.isLoggedIn(app));
        // StandIn.signIn returns the sign-in activity, whose result code reports whether the
        // sign-in finished.
        Activity signIn = StandIn.signIn("bob");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(AccountUtils.isLoggedIn(app));
        // The account signed in here has server id 2.
        assertEquals(2, AccountUtils.getUserId(app));
        assertTrue(AccountUtils.canMessage(app));
        // The first element of getAccountInfo holds the same value that getAccessToken returns.
        assertEquals(AccountUtils.getAccessToken(app), AccountUtils.getAccountInfo(app)[0]);

        // A merchant row is added so the logout checks can show it was deleted.
        app.getContentResolver().insert(PepperContract.MERCHANTS_URI, merchant());
        StandIn.inBackground(() -> {
            // Raw SQL writes a tracked notification row straight into the table; the statement
            // runs through StandIn.inBackground.
            PepperApplication.database.getOpenHelper().getWritableDatabase()
                    .execSQL("INSERT INTO tracked_notifications (tag, stackId, conversationId) VALUES ('conversation_1', 'conversation', 1)");
            return null;
        });

        // logout returns true here, and the assertions that follow check what it cleared.
        assertTrue(StandIn.inBackground(() -> AccountUtils.logout(app)));
        assertFalse(AccountUtils.isLoggedIn(app));
        // Unlike getUserId, getUserIdSafe does not throw when signed out; it returns -1.
        assertEquals(-1, AccountUtils.getUserIdSafe(app));
        // try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor cursor = app.getContentResolver().query(PepperContract.MERCHANTS_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertEquals(0, (int) StandIn.inBackground(() -> PepperApplication.database.notificationTracker().getAll().size()));
    }

    @Test(expected = AccountUtils.NoAuthAccountFoundException.class)
    public void anonymousHasNoUserId() throws Exception {
        // Nobody is signed in, so the call must throw rather than return a value.
        AccountUtils.getUserId(app);
    }

    private static ContentValues merchant() {
        ContentValues values = new ContentValues();
        // The column names must match the merchants table behind PepperContract.MERCHANTS_URI.
        values.put("merchants_id", 1);
        values.put("merchants_name", "TechStore");
        return values;
    }
}
