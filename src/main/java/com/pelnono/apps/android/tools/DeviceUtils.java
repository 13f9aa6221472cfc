/*
 * Device-level helpers: string capitalisation, a hashed device identifier, the hardware serial,
 * registering the device's messaging token with the server, and generating a unique id string.
 * syncDevice fetches the messaging token and, when it has one, runs a one-task sync list with the
 * shared SyncManager as data store. getSerial is the common fallback for both getHashedDeviceId
 * and createUniqueId.
 */
package com.pelnono.apps.android.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnono.apps.android.api.sync.base.Syncable;

import java.util.ArrayList;

import fcmtoken.FcmTokenFetcher;

import sync.SyncManager;

import syncables.PostDeviceSyncable;

import task.SyncTask;

import util.CommonUtils;

public class DeviceUtils {

    /**
     * Uppercases only the first character, so "deal" becomes "Deal" and "Deal" is returned
     * unchanged. Null and empty input both give "".
     */
    public static String capitalize(String text) {
        if (text != null) {
            if (text.length() == 0) {
                return "";
            }
            char first = text.charAt(0);
            if (Character.isUpperCase(first))
                return text;
            return Character.toUpperCase(first) + text.substring(1);
        }
        return "";
    }

    public static String getHashedDeviceId(ContentResolver resolver) {
        // Prefers the Settings.Secure ANDROID_ID and falls back to the build serial only when that
        // id is null or empty. Either source is hashed with the MD5 algorithm name passed to
        // CommonUtils.
        String source, androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            source = androidId;
        } else {
            source = getSerial();
        }
        return CommonUtils.hashWithAlgorithm(source, "MD5");
    }

    /**
     * Returns the serial unless it equals Build.UNKNOWN, in which case a fixed literal is returned
     * instead. An empty or null serial throws NullBuildSerialException, unchecked through
     * sneakyThrow.
     */
    public static String getSerial() {
        CharSequence serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial)) {
            if (Build.UNKNOWN.equals(serial))
                return "genymotion";
            return Build.SERIAL;
        }
        throw sneakyThrow(new NullBuildSerialException());
    }

    /**
     * A missing or empty messaging token returns true without contacting the server. Callers such
     * as logout treat that the same as a successful sync.
     */
    public static boolean syncDevice(Context context, String accessToken, String accessTokenSecret) {
        String token = FcmTokenFetcher.fetch(FirebaseMessaging.getInstance(), context);
        boolean empty = TextUtils.isEmpty(token);
        if (!empty) {
            PostDeviceSyncable registerDeviceTask = new PostDeviceSyncable(context, false, accessToken, accessTokenSecret, token, null, null, null, null, null);
            ArrayList<SyncTask> list = new ArrayList<>();
            list.add(registerDeviceTask);
            SyncTask[] syncTasks = list.toArray(new SyncTask[list.size()]);
            SyncManager syncManager = SyncManager.getInstance(context);
            int result = 0;
            for (SyncTask syncTask : syncTasks) {
                if (syncTask instanceof Syncable) {
                    ((Syncable) syncTask).dataStore = syncManager;
                }
                result = syncTask.execute();
                // Stop at the first task that neither succeeded (1) nor was skipped (2)
                if (result != 1 && result != 2) {
                    break;
                }
            }
            // With the single task here, only a result of 1 returns true. A result of 2 ends the
            // loop normally but still returns false.
            return result == 1;
        }
        return true;
    }

    /**
     * Tries three sources in order: a digest of the serial plus the current time; if that throws,
     * for example on an empty serial, a digest of the time alone; and finally the raw millisecond
     * string.
     */
    public static String createUniqueId() {
        String uniqueId;
        try {
            uniqueId = CommonUtils.digest(getSerial() + System.currentTimeMillis());
        } catch (Exception e) {
            try {
                uniqueId = CommonUtils.digest(String.valueOf(System.currentTimeMillis()));
            } catch (Exception e1) {
                uniqueId = String.valueOf(System.currentTimeMillis());
            }
        }
        return uniqueId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class NullBuildSerialException extends Exception {
        public NullBuildSerialException() {
            super("Device SERIAL is null.");
        }
    }
}
