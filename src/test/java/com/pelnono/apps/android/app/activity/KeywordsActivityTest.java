/*
 * Robolectric tests of the keyword alert screen against the stub API. With an account, the screen
 * lists the stored alerts, adds one from the form fields and removes one from its row, and each
 * step is checked against both the shown rows and the stub's stored keyword records. Without an
 * account, the screen starts sign-in.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnono.presentation.signin.SignInActivity;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class KeywordsActivityTest {
    private final ApiServer api = StandIn.start();

    public KeywordsActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    /**
     * Each row is built with getView and a null convertView, so every item is read whether or not
     * it is laid out. With no adapter yet, the result is an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.keyword_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsAddsAndRemovesTheUsersKeywordAlerts() throws Exception {
        StandIn.signIn("alice");
        KeywordsActivity activity = Robolectric.buildActivity(KeywordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.keywords_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // The stub starts with one alert for the signed-in account.
        assertEquals(List.of("tv (from 100°)"), rows(list));

        ((EditText) activity.findViewById(R.id.keywords_label)).setText(" laptop ");
        ((EditText) activity.findViewById(R.id.keywords_temperature)).setText("50");
        ((CheckBox) activity.findViewById(R.id.keywords_instant)).setChecked(true);
        // The label is typed with spaces around it, and both the row and the stored record show it
        // trimmed. The temperature text 50 is stored as the number 50, and the checked box sets
        // instant e-mail.
        activity.findViewById(R.id.keywords_add).performClick();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("tv (from 100°)", "laptop (from 50°, instant e-mail)"), rows(list));
        // The new alert is the second stored record, tied to user id 1.
        Map<String, Object> added = api.data.get("keywords").get(1);
        assertEquals(List.of(1L, "laptop", 50L, true), List.of(added.get("user_id"), added.get("label"), added.get("temperature"), added.get("instant_email")));

        // Pressing remove on a freshly built view of row 0 deletes the first alert.
        list.getAdapter().getView(0, null, list).findViewById(R.id.keyword_remove).performClick();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("laptop (from 50°, instant e-mail)"), rows(list));
        // Afterwards the store holds only the added record.
        assertEquals(List.of(added), api.data.get("keywords"));
    }

    @Test
    public void withoutAnAccountItAsksToSignIn() throws Exception {
        KeywordsActivity activity = Robolectric.buildActivity(KeywordsActivity.class).setup().get();
        // peekNextStartedActivity looks without consuming, so the next line can still take the
        // sign-in intent.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }
}
