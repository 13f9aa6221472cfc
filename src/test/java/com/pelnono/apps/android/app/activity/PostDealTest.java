package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelnono.apps.android.presentation.submissionform.PostDealActivity;
import com.pelnono.presentation.submissionform.SubmissionFormNavigationSource;
import com.pelnono.presentation.thread.ThreadType;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PostDealTest {
    private final ApiServer api = StandIn.start();

    public PostDealTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static Activity form(Class<? extends Activity> type, Intent intent) throws Exception {
        StandIn.signIn("alice");
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theFullFormPostsADealThatListsFirstInNew() throws Exception {
        Activity activity = form(PostDealThreadActivity.class, new Intent());
        type(activity, R.id.post_deal_title, "Headphones half price");
        type(activity, R.id.post_deal_link, "https://shop.example.com/headphones");
        type(activity, R.id.post_deal_price, "49.90");
        activity.findViewById(R.id.post_deal_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        String list = new String(new URL(api.baseUrl() + "threads?sort=new&discussions=false").openStream().readAllBytes());
        assertTrue(list, list.indexOf("Headphones half price") > 0 && list.indexOf("Headphones half price") < list.indexOf("Smart TV"));
    }

    @Test
    public void anEmptyTitleShowsTheTitleError() throws Exception {
        Activity activity = form(PostDealThreadActivity.class, new Intent());
        type(activity, R.id.post_deal_link, "https://shop.example.com/headphones");
        activity.findViewById(R.id.post_deal_submit).performClick();
        EditText title = activity.findViewById(R.id.post_deal_title);
        StandIn.waitFor(() -> title.getError() != null);
        assertEquals("Give your deal a title.", String.valueOf(title.getError()));
    }

    @Test
    public void theMultiStepFormPostsAVoucherWithItsCode() throws Exception {
        Activity activity = form(PostDealActivity.class, new Intent()
                .putExtra("com.tippingcanoe.promodescuentos.extra:thread_type", (android.os.Parcelable) ThreadType.VOUCHER)
                .putExtra("com.tippingcanoe.promodescuentos.extra:navigation_source", (android.os.Parcelable) SubmissionFormNavigationSource.HOME));
        type(activity, R.id.submission_form_title, "15% off shoes");
        type(activity, R.id.submission_form_voucher_code, "SHOES15");
        activity.findViewById(R.id.submission_form_next).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.submission_form_submit).isShown());
        activity.findViewById(R.id.submission_form_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        List<Map<String, Object>> threads = api.data.get("threads");
        Map<String, Object> posted = threads.get(threads.size() - 1);
        assertEquals("15% off shoes", posted.get("title"));
        assertEquals("voucher", posted.get("type"));
        assertEquals("SHOES15", posted.get("voucher_code"));
    }

    @Test
    public void editingChangesTheSeededDeal() throws Exception {
        Activity activity = form(PostDealThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 3L));
        EditText title = activity.findViewById(R.id.post_deal_title);
        StandIn.waitFor(() -> title.length() > 0);
        title.setText("Edited title");
        activity.findViewById(R.id.post_deal_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        assertEquals("Edited title", api.find("threads", 3).get("title"));
    }
}
