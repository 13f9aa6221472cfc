// A stand-in for the Batch SDK (com.batch.android), which no package registry serves: only the members that the
// app calls. It sends nothing; the installation id is made once (a random UUID) and kept in SharedPreferences.
package com.batch.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Batch {
    private static Context context;

    private Batch() {
    }

    /** Starts Batch for the app with its API key (the app's points nowhere). */
    public static void start(Context context, String apiKey) {
        Batch.context = context.getApplicationContext();
    }

    public static final class User {
        private User() {
        }

        /** This installation's id, made on first use and kept; null before Batch has started. */
        public static synchronized String getInstallationID() {
            if (context == null) return null;
            SharedPreferences preferences = context.getSharedPreferences("com.batch.android", Context.MODE_PRIVATE);
            String id = preferences.getString("installation_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("installation_id", id).apply();
            }
            return id;
        }
    }
}
