/*
 * Drives the password reset screen against the stub API server. A helper types the password and
 * its confirmation, clears the message view, submits and waits for a new message. The test checks
 * the mismatch message, the invalid-link message for an unknown token and the success path. On
 * success it reads the stored password back and checks that the reset token is gone.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SetNewPasswordActivityTest {
    private final ApiServer api = StandIn.start();

    /**
     * The empty constructor declares throws Exception so the server start in the field initializer
     * may throw checked exceptions.
     */
    public SetNewPasswordActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static String submit(SetNewPasswordActivity activity, String password, String confirmation) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.set_new_password_password)).setText(password);
        ((TextView) activity.findViewById(R.id.set_new_password_password_confirmation)).setText(confirmation);
        TextView message = activity.findViewById(R.id.set_new_password_message);
        // Clearing the message first makes the wait below end only on the reply to this
        // submission, not on the text left by an earlier call.
        message.setText(null);
        activity.findViewById(R.id.set_new_password_submit).performClick();
        StandIn.waitFor(() -> message.getText().length() > 0);
        return message.getText().toString();
    }

    private static SetNewPasswordActivity open(String token) {
        // The reset token arrives as an intent extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNewPasswordActivity.class)
                .putExtra("com.tippingcanoe.promodescuentos.extra:token", token);
        return Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aValidTokenSetsThePasswordAndAWrongOneShowsTheError() throws Exception {
        SetNewPasswordActivity bad = open("bad");
        // Different values are refused with a message before the token is checked.
        assertEquals("The passwords are not the same.", submit(bad, "secret12", "secret13"));
        // Matching values with the token "bad" reach the server, which rejects the token, and the
        // form stays visible for another try.
        assertEquals("This reset link is not valid any more.", submit(bad, "secret12", "secret12"));
        assertEquals(View.VISIBLE, bad.findViewById(R.id.set_new_password_form).getVisibility());

        // "reset-alice" is a token the server accepts, and it sets the password of user 1.
        SetNewPasswordActivity activity = open("reset-alice");
        assertEquals("Your new password is set.", submit(activity, "secret12", "secret12"));
        assertEquals("secret12", api.find("users", 1).get("password"));
        // After a successful reset, no reset tokens remain on the server.
        assertTrue(api.data.get("reset_tokens").isEmpty());
    }
}
