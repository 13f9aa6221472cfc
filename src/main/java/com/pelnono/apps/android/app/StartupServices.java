package com.pelnono.apps.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelnono.apps.android.app.service.AndroidNotificationChannelService;
import com.pelnono.apps.android.app.service.FirebaseAnalyticsUserPropertiesService;
import com.pelnono.apps.android.app.service.PreferencesMigrationService;
import com.pelnono.apps.android.backgroundjob.worker.PostDeviceAndPreferencesWorker;

import java.util.Arrays;
import java.util.List;

import preferences.AppPreferences;

/**
 * The background work of the app's start: the preferences migration when the stored preferences are older than
 * its last step, the analytics user properties (again whenever a setting that they read changes) and the
 * device's registration with the server, enqueued once through WorkManager.
 */
public final class StartupServices {
    /** The last step of PreferencesMigrationService, the version that it stores. */
    static final int LAST_PREFERENCES_VERSION = 24;
    /**
     * The unique work name; any other enqueue under this name competes with the start-up one.
     */
    public static final String POST_DEVICE_WORK = "post_device_and_preferences";
    /** What FirebaseAnalyticsUserPropertiesService reads, from the default and the pepper_preferences prefs. */
    private static final List<String> ANALYTICS_SETTINGS = Arrays.asList("application_default_night_mode",
            AppPreferences.SHOW_EXPIRED_DEALS, AppPreferences.SHOW_EXPIRED_DISCUSSIONS, AppPreferences.SHOW_LOCAL_DEALS,
            AppPreferences.SHOW_NSFW_IMAGES, "device_id_from_server");
    // SharedPreferences holds its listeners weakly.
    private static SharedPreferences.OnSharedPreferenceChangeListener analyticsSettingsListener;

    private StartupServices() {
    }

    /**
     * Called from PepperApplication.onCreate, so it runs once per process.
     */
    public static void start(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        // A missing version reads as 0, so a first start also runs the migration.
        if (appPreferences.preferences.getInt("preferences_version", 0) < LAST_PREFERENCES_VERSION) {
            context.startService(new Intent(context, PreferencesMigrationService.class));
        }

        context.startService(new Intent(context, AndroidNotificationChannelService.class));
        Intent analytics = new Intent(context, FirebaseAnalyticsUserPropertiesService.class);
        context.startService(analytics);
        // The static field keeps this listener reachable for as long as the process lives.
        analyticsSettingsListener = (preferences, key) -> {
            // Each matching key restarts the same service. Other keys are ignored, and so is a
            // null key, which the list never contains.
            if (ANALYTICS_SETTINGS.contains(key)) context.startService(analytics);
        };
        appPreferences.preferences.registerOnSharedPreferenceChangeListener(analyticsSettingsListener);
        // The listener is registered on both stores, because ANALYTICS_SETTINGS holds keys from
        // each.
        context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(analyticsSettingsListener);

        // No deferred deep link at start: its query parameters stay out of the input.
        Data input = new Data.Builder()
                .putString("com.tippingcanoe.promodescuentos.extra:ocular_context_screen_name", "app_start").build();
        // With KEEP, a start while this work is still pending or running enqueues nothing new.
        WorkManager.getInstance(context).enqueueUniqueWork(POST_DEVICE_WORK, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(PostDeviceAndPreferencesWorker.class).setInputData(input).build());
    }
}
