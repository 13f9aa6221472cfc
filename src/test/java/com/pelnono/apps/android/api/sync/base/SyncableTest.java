/*
 * Robolectric tests of the result codes that Syncable.execute returns. Each test calls the
 * ApiServer that StandIn.start returns, and @After stops it. Syncables run through
 * StandIn.inBackground, and their int codes are checked. The cases are: a posted device whose
 * server id is stored, a revoked Google account leading to logout, a validation error mapped to
 * its field, and server, auth and network errors mapped to their codes. PostThread is a minimal
 * Syncable with a JSON body.
 */
package com.pelnono.apps.android.api.sync.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.presentation.logout.LogoutActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import sync.SyncManager;
import syncables.PostDeviceSyncable;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncableTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly started server.
     */
    private final ApiServer api = StandIn.start();

    /**
     * The throws clause lets the field initializers, which run inside this constructor, throw
     * checked exceptions.
     */
    public SyncableTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Posts a thread with the given title, as the post forms do. */
    static class PostThread extends Syncable {
        final String title;

        PostThread(Context context, String title) {
            super(context);
            this.title = title;
        }

        @Override
        public int performSync(SyncManager dataStore) throws SyncableException {
            try {
                // JSONObject.put throws a checked JSONException that performSync cannot declare,
                // so it is rethrown unchecked.
                dataStore.request("POST", "threads", new JSONObject().put("title", title).put("type", "discussion"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            // The request's answer is ignored. Failures reach execute as SyncableException, which
            // it maps to a code, as the validation test shows.
            return 1;
        }
    }

    @Test
    public void postsTheDeviceAndKeepsItsServerId() throws Exception {
        assertEquals(1, (int) StandIn.inBackground(() -> new PostDeviceSyncable(app, true).execute()));
        assertEquals(1, api.data.get("devices").size());
        // The -1 default makes a missing id fail the check, and 1 is the id the server gave the
        // first device.
        assertEquals(1L, app.getSharedPreferences("pepper_preferences", 0).getLong("device_id_from_server", -1));
    }

    @Test
    public void revokedGoogleAccountLogsOut() throws Exception {
        StandIn.signIn("carol");
        // The account signed in here is one whose Google connection is revoked. The device post
        // returns GOOGLE_USER_NOT_CONNECTED.
        assertEquals(Syncable.Result.GOOGLE_USER_NOT_CONNECTED, (int) StandIn.inBackground(() -> new PostDeviceSyncable(app, true).execute()));
        // Execute also starts LogoutActivity, which is the next activity the app launched.
        assertEquals(LogoutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validationErrorMapsToItsField() throws Exception {
        StandIn.signIn("alice");
        // An empty title fails validation with the title-specific code, while a real title from
        // the same account succeeds.
        assertEquals(Syncable.Result.OFFER_VALIDATION_EXCEPTION_TITLE, (int) StandIn.inBackground(() -> new PostThread(app, "").execute()));
        assertEquals(1, (int) StandIn.inBackground(() -> new PostThread(app, "Ideas for a gift?").execute()));
    }

    @Test
    public void serverAndNetworkErrorsMapToTheirCodes() throws Exception {
        // The listener hears the error code too.
        int[] heard = {-1};
        // FailNext affects only the next request. A 503 maps to SERVICE_UNAVAILABLE, and the
        // listener passed last to the long constructor receives the same code.
        api.failNext(503);
        assertEquals(Syncable.Result.SERVICE_UNAVAILABLE, (int) StandIn.inBackground(() -> new PostDeviceSyncable(app, true,
                null, null, null, null, null, null, null, (syncable, code) -> heard[0] = code).execute()));
        assertEquals(Syncable.Result.SERVICE_UNAVAILABLE, heard[0]);
        api.failNext(500);
        assertEquals(Syncable.Result.SERVER_STATUS_500_GENERAL_ERROR, (int) StandIn.inBackground(() -> new PostDeviceSyncable(app, true).execute()));
        // RequireAccount with nobody signed in gives AUTH_TOKEN_REQUIRED, the code that
        // ThreadCalls turns into a sign-in request.
        assertEquals(Syncable.Result.AUTH_TOKEN_REQUIRED, (int) StandIn.inBackground(() -> new PostThread(app, "x") {
            @Override
            public int performSync(SyncManager dataStore) throws SyncableException {
                dataStore.requireAccount();
                return 1;
            }
        }.execute()));
        // The base URL is read from the default preferences, and commit writes it before the next
        // call. The reserved .invalid domain never resolves, so the post maps to
        // UNKNOWN_HOST_EXCEPTION.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", "http://no-such-host.invalid/api/").commit();
        assertEquals(Syncable.Result.UNKNOWN_HOST_EXCEPTION, (int) StandIn.inBackground(() -> new PostDeviceSyncable(app, true).execute()));
    }
}
