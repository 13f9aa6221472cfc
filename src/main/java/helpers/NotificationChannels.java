/*
 * A static helper that registers one notification channel with the system; its private constructor
 * keeps it from being instantiated.
 */
package helpers;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import preferences.AppPreferences;

public final class NotificationChannels {
    private NotificationChannels() {
    }

    /** Creates one notification channel, at the default importance. */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, AppPreferences appPreferences, String id, String name, String description) {
        // Needs API 26, and TargetApi only quiets lint, so callers must check the version.
        // Creating an id that already exists updates its name and description instead of adding a
        // second channel.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
