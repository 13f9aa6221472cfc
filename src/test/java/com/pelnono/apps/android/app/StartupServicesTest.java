/*
 * Robolectric tests of StartupServices on the TestApplication with an ApiServer. The first test
 * sets up version-0 preferences, runs the started services, and checks that every migration step
 * up to version 24 took effect. It also checks that a later start runs no migration and starts
 * only the notification channel and analytics property services. The other tests cover the
 * analytics properties service: it restarts for the settings it reads and not for others. They
 * also check that the device posting work succeeds, and that a server error is logged while the
 * work still counts as succeeded.
 */
package com.pelnono.apps.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;

import com.batch.android.Batch;
import com.pelnono.apps.android.api.exception.ErrorSyncableException;
import com.pelnono.apps.android.app.service.AndroidNotificationChannelService;
import com.pelnono.apps.android.app.service.FirebaseAnalyticsUserPropertiesService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.ApiServer;
import testing.StandIn;
import testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest {
    /**
     * The cast requires the test application class to be TestApplication, which provides
     * runStartedServices and runWork.
     */
    private final TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private final ApiServer api = StandIn.start();

    public StartupServicesTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void startMigratesOldPreferencesStepByStepOnce() throws Exception {
        // A device whose preferences are at version 0: what the first steps read.
        settings.edit().putString("application_start_tab_position", "0").putBoolean("synchronization_sync_groups_next_time", false)
                .putBoolean("android_notifications_enabled", false).commit();
        // Some old keys live in this second preferences file, so the migration has to rewrite both
        // files.
        SharedPreferences application = app.getSharedPreferences("application_preferences", 0);
        application.edit().putLong("hottest_selected_topic_id", 7).putString("hottest_selected_topic_title", "Tech").commit();
        // The migration results are read only after runStartedServices has run the services that
        // start queued.
        TestApplication.runStartedServices(app);

        // Version 24 is the last step, and at that version a later start does no migration.
        assertEquals(24, settings.getInt("preferences_version", 0));
        assertEquals("highlights", settings.getString("application_start_tab", null)); // position 0 is "hot" (v1), then "highlights" (v7)
        assertFalse(settings.contains("application_start_tab_position"));
        // The old key stored false. Reading the renamed key with a default of true proves that the
        // value was carried over and not just defaulted.
        assertFalse(settings.getBoolean("synchronization_sync_deal_groups_next_time", true));
        // Both notification keys are gone, the old one and any key it might have turned into.
        assertFalse(settings.contains("android_notifications_enabled") || settings.contains("android_notifications_alerts"));
        // The topic keys become group keys holding the same values, and the old keys are removed.
        assertEquals(7, application.getLong("hottest_selected_group_id", -1));
        assertEquals("Tech", application.getString("hottest_selected_group_title", null));
        assertFalse(application.contains("hottest_selected_topic_id"));

        // At the last version the next start runs no step again.
        StartupServices.start(app);
        // After the second start, the queue holds exactly these two services in this order, and
        // nothing else.
        assertEquals(AndroidNotificationChannelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FirebaseAnalyticsUserPropertiesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void analyticsPropertiesFollowTheSettingsTheyRead() throws Exception {
        // Services queued by earlier starts are cleared, so only those caused by the changes below
        // count.
        shadowOf(app).clearStartedServices();
        settings.edit().putString("application_start_tab", "hot").commit();
        // The start tab is not one of the settings the properties service reads, so changing it
        // starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        settings.edit().putBoolean("application_show_nsfw_images", true).commit();
        app.getSharedPreferences("pepper_preferences", 0).edit().putLong("device_id_from_server", 3).commit();
        assertEquals(2, TestApplication.runStartedServices(app).size()); // the properties service, once for each change
    }

    @Test
    public void startPostsTheDeviceAndKeepsItsServerId() throws Exception {
        // RunWork runs the named work to its end and returns its final state.
        assertEquals(WorkInfo.State.SUCCEEDED, app.runWork(StartupServices.POST_DEVICE_WORK));
        // The posted device carries the Batch installation id of this install.
        assertEquals(Batch.User.getInstallationID(), api.data.get("devices").get(0).get("batch_installation_id"));
        assertEquals(1L, app.getSharedPreferences("pepper_preferences", 0).getLong("device_id_from_server", -1));
    }

    @Test
    public void aServerErrorIsReportedAndTheWorkerStillSucceeds() throws Exception {
        // Only this request fails with 500. The worker still reports SUCCEEDED, so WorkManager
        // does not retry it; the error is logged under the ErrorReporter tag and no device is
        // stored.
        api.failNext(500);
        assertEquals(WorkInfo.State.SUCCEEDED, app.runWork(StartupServices.POST_DEVICE_WORK));
        assertTrue(api.data.get("devices").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").stream().anyMatch(log -> log.throwable instanceof ErrorSyncableException));
    }
}
