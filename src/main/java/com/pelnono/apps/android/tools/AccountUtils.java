/*
 * Reads and writes the signed-in account's state, mostly in the "account_preferences"
 * SharedPreferences. Most readers repeat the same check: an account counts as signed in only when
 * both "access_token" and "access_token_secret" are non-empty. They then log the calling frame and
 * either throw NoAuthAccountFoundException or read their preference keys. logout first syncs the
 * device without credentials and clears local state only if that sync succeeds. saveAccount writes
 * the account through AccountPreferences.Builder, then resets configuration, shortcuts,
 * crash-reporting and analytics identifiers.
 */
package com.pelnono.apps.android.tools;

import account.AccountPreferences;
import account.PepperPreferences;

import analytics.AnalyticsUserProperties;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.Build;

import cleanup.ClearDatabaseRunnable;

import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnono.apps.android.app.PepperApplication;
import com.pelnono.database.PepperDatabase;

import common.ShortcutHelper;

import rt.AuthenticatedUserDao;

import entity.AccountAttribute;

import logging.ErrorReporter;
import logging.Logger;

import model.AccountAttributeKey;

import notificationmodel.TrackedNotification;

import notifications.NotificationTracker;

import util.CommonUtils;

public class AccountUtils {

    /**
     * Returns the stored inbox flag, defaulting to false when absent. It throws when the account
     * is anonymous, so false means a signed-in user without inbox access.
     */
    public static boolean canAccessInbox(Context context) throws NoAuthAccountFoundException {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", null);
        boolean anonymous;
        // A token without a secret still counts as anonymous. Both must be non-null and non-empty.
        if (accessToken != null && accessToken.length() != 0) {
            String accessTokenSecret = sharedPreferences.getString("access_token_secret", null);
            anonymous = accessTokenSecret == null || accessTokenSecret.length() == 0;
        } else {
            anonymous = true;
        }
        Logger logger = Logger.DEFAULT;
        // Frame 0 of a fresh exception's stack trace is this method, so index 1 is the method that
        // called it.
        StackTraceElement caller = new Exception().getStackTrace()[1];
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() called from " + caller);
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() = " + anonymous);
        if (anonymous) {
            throw new NoAuthAccountFoundException();
        }
        return sharedPreferences.getBoolean("account_can_access_inbox", false);
    }

    /**
     * Returns three flags in fixed order: [can change email, can change password, should send the
     * Google token when updating email or password]. Each defaults to false when unset, and
     * callers must index by this order.
     */
    public static boolean[] getAccountPermissions(Context context) throws NoAuthAccountFoundException {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", null);
        boolean anonymous;
        if (accessToken != null && accessToken.length() != 0) {
            String accessTokenSecret = sharedPreferences.getString("access_token_secret", null);
            anonymous = accessTokenSecret == null || accessTokenSecret.length() == 0;
        } else {
            anonymous = true;
        }
        Logger logger = Logger.DEFAULT;
        StackTraceElement caller = new Exception().getStackTrace()[1];
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() called from " + caller);
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() = " + anonymous);
        if (anonymous) {
            throw new NoAuthAccountFoundException();
        }
        return new boolean[]{sharedPreferences.getBoolean("account_can_change_email", false),
                sharedPreferences.getBoolean("account_can_change_password", false),
                sharedPreferences.getBoolean("should_send_google_token_when_updating_email_or_password", false)};
    }

    /**
     * Same anonymity gate as canAccessInbox, then returns the "can_message" flag, defaulting to
     * false.
     */
    public static boolean canMessage(Context context) throws NoAuthAccountFoundException {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", null);
        boolean anonymous;
        if (accessToken != null && accessToken.length() != 0) {
            String accessTokenSecret = sharedPreferences.getString("access_token_secret", null);
            anonymous = accessTokenSecret == null || accessTokenSecret.length() == 0;
        } else {
            anonymous = true;
        }
        Logger logger = Logger.DEFAULT;
        StackTraceElement caller = new Exception().getStackTrace()[1];
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() called from " + caller);
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() = " + anonymous);
        if (anonymous) {
            throw new NoAuthAccountFoundException();
        }
        return sharedPreferences.getBoolean("can_message", false);
    }

    /**
     * Uses AccountPreferences instead of the inline token check. It is not declared to throw, so
     * the exception escapes through sneakyThrow, and callers get no compile-time prompt to catch
     * it.
     */
    public static String[] getAccountInfo(Context context) {
        AccountPreferences accountHelper = new AccountPreferences(context, PepperApplication.component.authenticatedUserDao());
        if (accountHelper.isAnonymous()) {
            throw sneakyThrow(new NoAuthAccountFoundException());
        }
        // Returns seven entries in fixed order: access token, image, title, description, email,
        // the banner flag as "true" or "false", and the user type icon URL. Missing string values
        // are null.
        return new String[]{accountHelper.getAccessToken(), accountHelper.preferences.getString("account_image", null), accountHelper.preferences.getString("account_title", null), accountHelper.preferences.getString("account_description", null), accountHelper.preferences.getString("user_email", null), String.valueOf(accountHelper.preferences.getBoolean("has_profile_user_type_banner", false)), accountHelper.preferences.getString("user_type_icon_url", null)};
    }

    /**
     * Gives the token only for a non-anonymous account; otherwise it throws.
     */
    public static String getAccessToken(Context context) throws NoAuthAccountFoundException {
        AccountPreferences accountHelper = new AccountPreferences(context, PepperApplication.component.authenticatedUserDao());
        if (!accountHelper.isAnonymous()) {
            return accountHelper.getAccessToken();
        }
        throw new NoAuthAccountFoundException();
    }
    /**
     * Maps the no-account case to -1, which matches the sentinel getUserId rejects.
     */
    public static long getUserIdSafe(Context context) {
        try {
            return getUserId(context);
        } catch (NoAuthAccountFoundException e) {
            return -1;
        }
    }

    /**
     * Throws in two cases: the account is anonymous, or the token pair is present but no usable
     * user id is stored.
     */
    public static long getUserId(Context context) throws NoAuthAccountFoundException {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", null);
        boolean anonymous;
        if (accessToken != null && accessToken.length() != 0) {
            String accessTokenSecret = sharedPreferences.getString("access_token_secret", null);
            anonymous = accessTokenSecret == null || accessTokenSecret.length() == 0;
        } else {
            anonymous = true;
        }
        Logger logger = Logger.DEFAULT;
        StackTraceElement caller = new Exception().getStackTrace()[1];
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() called from " + caller);
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() = " + anonymous);
        if (anonymous) {
            throw new NoAuthAccountFoundException();
        }
        long userId = sharedPreferences.getLong("user_id", -1);
        // A missing "user_id" reads as -1 and is rejected, as is any negative value. A stored 0
        // passes, so the smallest id returned is 0.
        if (userId <= -1) {
            throw new NoAuthAccountFoundException();
        }
        return userId;
    }
    /**
     * Same token-pair test as the other readers, but it returns the result instead of throwing, so
     * this never raises NoAuthAccountFoundException.
     */
    public static boolean isLoggedIn(Context context) {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", null);
        boolean anonymous;
        if (accessToken != null && accessToken.length() != 0) {
            String accessTokenSecret = sharedPreferences.getString("access_token_secret", null);
            anonymous = accessTokenSecret == null || accessTokenSecret.length() == 0;
        } else {
            anonymous = true;
        }
        Logger logger = Logger.DEFAULT;
        StackTraceElement caller = new Exception().getStackTrace()[1];
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() called from " + caller);
        CommonUtils.logDebug(logger, "AccountSharedPrefWr", "isAnonymous() = " + anonymous);
        return !anonymous;
    }

    /**
     * Returns true only after every clearing step below has run. A failed device sync returns
     * false with nothing cleared. Any exception thrown during the steps is reported and also
     * yields false, which can leave the state partly cleared.
     */
    public static boolean logout(Context context) {
        try {
            // The null token and secret register the device without account credentials. Clearing
            // starts only when this sync reports success.
            if (DeviceUtils.syncDevice(context, null, null)) {
                PepperPreferences.Writer writer = new PepperPreferences.Writer(context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE));
                writer.clearAll();
                writer.editor.apply();
                PepperApplication.component.userDataStore().clear();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationTracker notificationTracker = PepperApplication.database.notificationTracker();
                Glide.get(context);
                context.getSharedPreferences("pending_intent_preferences", Context.MODE_PRIVATE);
                PepperApplication.database.pendingIntentDao();
                // Tracked notifications are read from the database and cancelled before the
                // clearing transaction runs below. Each has its own tag and a "summary_"-prefixed
                // stack summary, and both are cancelled.
                for (TrackedNotification notification : notificationTracker.getAll()) {
                    notificationManager.cancel(notification.tag, 0);
                    String summaryTag = "summary_" + notification.stackId;
                    notificationManager.cancel(summaryTag, 0);
                }
                PepperDatabase pepperDatabase = PepperApplication.database;
                // Runs the database clearing inside one transaction, so the clear is applied as a
                // single unit.
                pepperDatabase.runInTransaction(new ClearDatabaseRunnable(pepperDatabase));
                // ShortcutManager exists only from API 25 (N_MR1), hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    ShortcutHelper.removeAllDynamicShortcuts(context.getSystemService(ShortcutManager.class));
                }
                SharedPreferences pepperPreferences = context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE);
                long deviceId = pepperPreferences.getLong("device_id_from_server", -1);
                // -1 is the default meaning no server device id is stored, so analytics is updated
                // only when one exists.
                if (deviceId > -1) {
                    AnalyticsUserProperties.setDeviceId(context, deviceId);
                }
                AnalyticsUserProperties.setUserProperty(context, "logged_in", false);
                // The account record is removed last, after the device sync and all cleanup have
                // passed.
                new AccountPreferences(context, PepperApplication.component.authenticatedUserDao()).removeAccount();
                return true;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * Every value is staged on the builder and persisted by builder.save(). Some fields go through
     * a direct editor write paired with an AccountAttribute, others through builder setters. The
     * steps after save run even if the supplied values are empty.
     */
    public static void saveAccount(Context context, long userId, String name, String title, boolean hasProfileUserTypeBanner, String userTypeIconUrl, String email, String image, String description, String accessToken, String accessTokenSecret, boolean canMessage, boolean canAccessInbox, boolean canChangeEmail, boolean canChangePassword, boolean shouldSendGoogleToken) {
        AuthenticatedUserDao authenticatedUserDao = PepperApplication.component.authenticatedUserDao();
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        AccountPreferences.Builder builder = new AccountPreferences.Builder(sharedPreferences, authenticatedUserDao);
        builder.setUserId(userId);
        builder.editor.putString("name", name);
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.NAME, name));
        builder.editor.putString("account_title", title);
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.TITLE, title));
        builder.setHasProfileUserTypeBanner(hasProfileUserTypeBanner);
        builder.editor.putString("user_type_icon_url", userTypeIconUrl);
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.USER_TYPE_ICON_URL, userTypeIconUrl));
        builder.setUserEmail(email);
        builder.setImage(image);
        builder.setDescription(description);
        builder.editor.putString("access_token", accessToken);
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.ACCESS_TOKEN, accessToken));
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.ACCESS_TOKEN, accessToken));
        builder.editor.putString("access_token_secret", accessTokenSecret);
        builder.attributes.add(new AccountAttribute(AccountAttributeKey.ACCESS_TOKEN_SECRET, accessTokenSecret));
        builder.setCanMessage(canMessage);
        builder.setCanAccessInbox(canAccessInbox);
        builder.setCanChangeEmail(canChangeEmail);
        builder.setCanChangePassword(canChangePassword);
        builder.setShouldSendGoogleToken(shouldSendGoogleToken);
        builder.save();
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences2.edit();
        // Drops the stored configuration token and its date from "pepper_preferences", so none set
        // before this account was saved remains.
        edit.remove("pepper_configuration_token").remove("pepper_configuration_token_date");
        edit.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutHelper.removeAllDynamicShortcuts(context.getSystemService(ShortcutManager.class));
        }
        // The crash reporter's user id is the hashed device id, not the account id. A failure here
        // is only logged, so saving the account still completes.
        try {
            String hashedDeviceId = DeviceUtils.getHashedDeviceId(context.getContentResolver());
            FirebaseCrashlytics.getInstance().setUserId(hashedDeviceId);
        } catch (Exception e) {
            CommonUtils.logError(Logger.DEFAULT, "FirebaseUtils", e);
        }
        SharedPreferences pepperPreferences = context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE);
        long deviceId = pepperPreferences.getLong("device_id_from_server", -1);
        if (deviceId > -1) {
            AnalyticsUserProperties.setDeviceId(context, deviceId);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class NoAuthAccountFoundException extends Exception {
        public NoAuthAccountFoundException() {
            super("Anonymous account found.");
        }
    }
}
