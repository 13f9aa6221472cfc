/*
 * Exercises the deal and voucher submission screens against the stub API server. Each test signs
 * in a user, builds a form activity from an intent, types into its fields and clicks submit. It
 * then waits for the activity to finish and checks what the server stored, either by reading its
 * data map or by fetching a thread list over HTTP. The tests cover the single-screen form and the
 * multi-step form, which gets its thread type and navigation source as extras. They also cover
 * editing a seeded thread, picking an image through a result intent, switching the running form
 * from deal to voucher with a new intent, and the confirmation shown when Up is pressed on a
 * filled form.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PostDealTest {
    /**
     * Each test gets its own server from this initializer, and stop() ends it after the test.
     */
    private final ApiServer api = StandIn.start();

    /**
     * The throws clause is there because Java requires every constructor to declare the checked
     * exceptions a field initializer may throw.
     */
    public PostDealTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static Activity form(Class<? extends Activity> type, Intent intent) throws Exception {
        // Signing in comes before the build, so the form is created with a signed-in user.
        StandIn.signIn("alice");
        // setClass changes the intent it is given and returns that same intent, so callers pass a
        // bare intent with extras and the target class is filled in here.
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
        // Submission finishes asynchronously, and the activity finishing is the sign that the post
        // went through.
        StandIn.waitFor(activity::isFinishing);
        // The raw body of the "new" thread list, without discussions, is read straight from the
        // stub server's URL.
        String list = new String(new URL(api.baseUrl() + "threads?sort=new&discussions=false").openStream().readAllBytes());
        // The new title must appear at a position after 0 and before the seeded "Smart TV" deal;
        // if "Smart TV" is absent, indexOf gives -1 and the check fails as well, and the body
        // becomes the failure message.
        assertTrue(list, list.indexOf("Headphones half price") > 0 && list.indexOf("Headphones half price") < list.indexOf("Smart TV"));
    }

    @Test
    public void anEmptyTitleShowsTheTitleError() throws Exception {
        Activity activity = form(PostDealThreadActivity.class, new Intent());
        // Only the link is filled in, so the title is empty when the form is submitted.
        type(activity, R.id.post_deal_link, "https://shop.example.com/headphones");
        activity.findViewById(R.id.post_deal_submit).performClick();
        EditText title = activity.findViewById(R.id.post_deal_title);
        // The test waits for the error because it may be set after the click returns.
        StandIn.waitFor(() -> title.getError() != null);
        assertEquals("Give your deal a title.", String.valueOf(title.getError()));
    }

    @Test
    public void theMultiStepFormPostsAVoucherWithItsCode() throws Exception {
        // The casts to Parcelable pick the putExtra(String, Parcelable) overload for the thread
        // type and the navigation source.
        Activity activity = form(PostDealActivity.class, new Intent()
                .putExtra("com.tippingcanoe.promodescuentos.extra:thread_type", (android.os.Parcelable) ThreadType.VOUCHER)
                .putExtra("com.tippingcanoe.promodescuentos.extra:navigation_source", (android.os.Parcelable) SubmissionFormNavigationSource.HOME));
        type(activity, R.id.submission_form_title, "15% off shoes");
        type(activity, R.id.submission_form_voucher_code, "SHOES15");
        // The voucher code is entered on the first step, and "next" leads to the step that holds
        // the submit button.
        activity.findViewById(R.id.submission_form_next).performClick();
        // isShown is true only once the submit view and all its parents are visible, so the click
        // lands on the shown step.
        StandIn.waitFor(() -> activity.findViewById(R.id.submission_form_submit).isShown());
        activity.findViewById(R.id.submission_form_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // api.data maps a collection name to its rows as maps, and the test takes the last row as
        // the thread just posted.
        List<Map<String, Object>> threads = api.data.get("threads");
        Map<String, Object> posted = threads.get(threads.size() - 1);
        assertEquals("15% off shoes", posted.get("title"));
        assertEquals("voucher", posted.get("type"));
        assertEquals("SHOES15", posted.get("voucher_code"));
    }

    @Test
    public void editingChangesTheSeededDeal() throws Exception {
        // With thread_id 3, the form opens on seeded thread 3 for editing instead of starting
        // empty.
        Activity activity = form(PostDealThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 3L));
        EditText title = activity.findViewById(R.id.post_deal_title);
        // The test waits for the loaded title before it edits, so the new text is typed into the
        // loaded form.
        StandIn.waitFor(() -> title.length() > 0);
        title.setText("Edited title");
        activity.findViewById(R.id.post_deal_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // api.find looks up a row by collection name and id, so this reads thread 3 as the server
        // holds it after the edit.
        assertEquals("Edited title", api.find("threads", 3).get("title"));
    }

    @Test
    public void aPickedImageShowsInTheGalleryManagerAndGoesUpWithTheDeal() throws Exception {
        Activity activity = form(PostDealThreadActivity.class, new Intent());
        // The permission is granted first so that the add-picture click leads to the picker
        // request the next wait expects.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.post_deal_add_picture).performClick();
        // peek leaves the request in the queue until it exists, and get then removes it so its
        // intent can be answered.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File image = new File(activity.getCacheDir(), "photo.png");
        // A three-byte file in the cache directory gives the picker result a file URI to return.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The gallery view may not be in the layout until the gallery manager shows, so it is
        // checked for null before its children are counted.
        StandIn.waitFor(() -> activity.findViewById(R.id.gallery_images) != null && ((ViewGroup) activity.findViewById(R.id.gallery_images)).getChildCount() > 0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.gallery_images)).getChildCount());
        // Up leaves the gallery manager, and the wait for the title field shows that the form is
        // back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        StandIn.waitFor(() -> activity.findViewById(R.id.post_deal_title) != null);
        type(activity, R.id.post_deal_title, "Camera deal");
        type(activity, R.id.post_deal_price, "99");
        activity.findViewById(R.id.post_deal_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        List<Map<String, Object>> threads = api.data.get("threads");
        // image_urls must hold exactly one URL, made from the server base URL, "images/" and the
        // id of the first stored image.
        assertEquals(List.of(api.baseUrl() + "images/" + api.data.get("images").get(0).get("id")), threads.get(threads.size() - 1).get("image_urls"));
    }

    @Test
    public void aNewIntentSwitchesTheRunningFormFromDealToVoucher() throws Exception {
        StandIn.signIn("alice");
        // Built without an intent, the form starts as a deal form, as the title check shows.
        ActivityController<PostDealThreadActivity> controller = Robolectric.buildActivity(PostDealThreadActivity.class).setup();
        Activity activity = controller.get();
        assertEquals("Post a deal", activity.getTitle().toString());
        // controller.newIntent hands the intent to the running activity, and thread_type_id 2
        // turns it into the voucher form: the title changes and the price field is hidden.
        controller.newIntent(new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_type_id", 2L));
        assertEquals("Post a voucher", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.post_deal_price).getVisibility());
        type(activity, R.id.post_deal_title, "10% off lamps");
        type(activity, R.id.post_deal_voucher_code, "LAMP10");
        activity.findViewById(R.id.post_deal_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        List<Map<String, Object>> threads = api.data.get("threads");
        assertEquals("voucher", threads.get(threads.size() - 1).get("type"));
    }

    @Test
    public void upAsksBeforeLeavingTheMultiStepFormWithData() throws Exception {
        // This is a template intent, and the two builds below each copy it because form() calls
        // setClass on the intent it is given.
        Intent voucher = new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_type", (android.os.Parcelable) ThreadType.VOUCHER)
                .putExtra("com.tippingcanoe.promodescuentos.extra:navigation_source", (android.os.Parcelable) SubmissionFormNavigationSource.HOME);
        AppCompatActivity empty = (AppCompatActivity) form(PostDealActivity.class, new Intent(voucher));
        // Up must be shown in the action bar before it is pressed.
        assertTrue((empty.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // With nothing typed, Up finishes the form without a dialog.
        empty.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        StandIn.waitFor(empty::isFinishing);
        assertTrue(empty.isFinishing());
        Activity filled = form(PostDealActivity.class, new Intent(voucher));
        type(filled, R.id.submission_form_title, "15% off shoes");
        filled.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Once a title is typed, Up shows a dialog instead, and the form stays open until it is
        // answered.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(filled.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(filled::isFinishing);
        assertTrue(filled.isFinishing());
    }
}
