/*
 * Sends the user's current settings to analytics as user properties and, when the server has
 * assigned a device id, sends that too. Each value is read fresh from the preferences on every
 * run, so starting the service again resends the latest values.
 */
package com.pelnono.apps.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import analytics.AnalyticsUserProperties;

import background.BaseIntentService;

import preferences.AppPreferences;

public class FirebaseAnalyticsUserPropertiesService extends BaseIntentService {

    @Override
    public void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        // For the night mode property below, the stored mode string is parsed as an int and
        // compared with MODE_NIGHT_YES, so the property is true only for that mode. A stored value
        // that is not a number would throw NumberFormatException.
        final AppPreferences appPreferences = new AppPreferences(this);

        // static application preferences
        AnalyticsUserProperties.setUserProperty(
                context,
                "enable_night_mode",
                Integer.parseInt(appPreferences.preferences.getString(
                        "application_default_night_mode",
                        AppPreferences.DEFAULT_NIGHT_MODE
                )) == AppCompatDelegate.MODE_NIGHT_YES
        );

        AnalyticsUserProperties.setUserProperty(
                context,
                "show_expired_deals",
                appPreferences.isShowExpiredDeals(context)
        );

        AnalyticsUserProperties.setUserProperty(
                context,
                "show_expired_discussions",
                appPreferences.isShowExpiredDiscussions(context)
        );

        AnalyticsUserProperties.setUserProperty(
                context,
                "show_local_deals",
                appPreferences.isShowLocalDeals(context)
        );

        AnalyticsUserProperties.setUserProperty(
                context,
                "show_nsfw_images",
                appPreferences.isShowNsfwImages(context)
        );

        // dynamic analytics stuff

        SharedPreferences pepperPreferences = context.getSharedPreferences(
                "pepper_preferences",
                Context.MODE_PRIVATE
        );

        // -1 means no device id was ever stored. Any value from 0 up is sent: 0 passes the check
        // below, while -1 does not.
        long deviceId = pepperPreferences.getLong(
                "device_id_from_server",
                -1
        );

        if (deviceId > -1) {
            AnalyticsUserProperties.setDeviceId(context, deviceId);
        }
    }
}
