/*
 * Creates the app's notification channels once per install on Android 8.0 and above, the versions
 * that have channels. Two boolean flags in the private "application_preferences" file guard two
 * groups. The first group covers the conversation, keyword alert, default, community and event
 * channels; the second covers only the Dealbot channel. A group is created only while its flag is
 * false, and the flag is set to true after that group's createChannel calls, so later runs skip
 * finished groups. Because the groups are separate, the Dealbot channel can be added on a device
 * whose first group already exists.
 */
package com.pelnono.apps.android.app.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.tippingcanoe.promodescuentos.R;

import background.BaseIntentService;

import helpers.NotificationChannels;

import preferences.AppPreferences;

public class AndroidNotificationChannelService extends BaseIntentService {

    @Override
    public void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android notification channels didn't exist
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService can return null. In that case no channel is made and no flag is set, so
        // a later run tries again.
        if (notificationManager == null) {
            return;
        }

        Context context = getBaseContext();

        // Both creation flags are read from this file; the system's own channel list is never
        // queried to decide whether a channel exists.
        SharedPreferences preferences = context.getSharedPreferences(
                "application_preferences",
                Context.MODE_PRIVATE
        );

        // create channels
        if (!preferences.getBoolean(
                "notification_channel_created_v2",
                false
        )) {
            // AppPreferences is built only inside this branch, so a run with both flags already
            // set never constructs it; the same instance is passed to each createChannel call of
            // the group.
            AppPreferences appPreferences = new AppPreferences(context);

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_conversation",
                    context.getString(R.string.notification_channel_conversation_name),
                    context.getString(R.string.notification_channel_conversation_description)
            );

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_keyword_alert",
                    context.getString(R.string.notification_channel_keyword_alert_name),
                    context.getString(R.string.notification_channel_keyword_alert_description)
            );

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_default",
                    context.getString(R.string.notification_channel_default_name),
                    context.getString(R.string.notification_channel_default_description)
            );

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_community",
                    context.getString(R.string.notification_channel_community_name),
                    context.getString(R.string.notification_channel_community_description)
            );

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_event",
                    context.getString(R.string.notification_channel_event_name),
                    context.getString(R.string.notification_channel_event_description)
            );

            // mark system notification channels are created
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is set only after all five channels above were requested. apply writes
            // asynchronously, so the flag may reach disk after this method returns.
            editor.putBoolean(
                    "notification_channel_created_v2",
                    true
            );
            editor.apply();
        }

        // create Dealbot channel
        if (!preferences.getBoolean(
                "notification_channel_dealbot_created_v2",
                false
        )) {
            // The Dealbot group builds its own AppPreferences instance and runs whether or not the
            // block above ran.
            AppPreferences appPreferences = new AppPreferences(context);

            NotificationChannels.createChannel(
                    context,
                    appPreferences,
                    "notification_channel_dealbot",
                    context.getString(R.string.notification_channel_dealbot_name),
                    context.getString(R.string.notification_channel_dealbot_description)
            );

            // mark Dealbot notification channels are created
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(
                    "notification_channel_dealbot_created_v2",
                    true
            );
            editor.apply();
        }
    }
}
