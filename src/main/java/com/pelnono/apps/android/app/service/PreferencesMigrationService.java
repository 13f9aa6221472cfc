/*
 * Upgrades stored preferences from whatever version is recorded to version 24 by running numbered
 * steps in ascending order. The recorded version comes from AppPreferences under
 * "preferences_version" and is kept in a local variable. Each step runs only when that variable is
 * below its threshold and then sets the variable, so one pass can apply many steps. The steps
 * rename, rewrite or delete keys in the default shared preferences and in the
 * "application_preferences", "pepper_preferences", "firebase_preferences" and
 * "account_preferences" files, and one step copies account values into the authenticated user
 * table. The version is saved only once, at the very end.
 */
package com.pelnono.apps.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelnono.apps.android.app.PepperApplication;
import com.pelnono.apps.android.tools.AccountUtils;
import com.tippingcanoe.promodescuentos.R;

import java.util.Set;

import background.BaseIntentService;

import entity.AccountAttribute;

import model.AccountAttributeKey;

import preferences.AppPreferences;

import util.CollectionUtils;

/**
 * A {@link BaseIntentService} subclass for migrating between new versions of the preferences.
 */
public class PreferencesMigrationService extends BaseIntentService {

    /**
     * Every block writes with apply, which is asynchronous, while only the last statement stores
     * the version number. The suppressed deprecation warning comes from
     * android.preference.PreferenceManager.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onHandleIntent(Intent intent) {
        // Compat V1 Migration
        AppPreferences appPreferences = new AppPreferences(this);

        // This is 0 when no version was ever stored, so an install with no record enters every
        // block, from the first one to the last.
        int version = appPreferences.preferences.getInt("preferences_version", 0);

        if (version < 1) {

            // migrate the 'Application Start Tab' to a better stored value
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // An existing start tab value wins. The old position key is converted only while the
            // new key is still absent, and it is removed below in either case.
            if (preferences.contains("application_start_tab")) {
                // we're all good
            } else if (preferences.contains(
                    "application_start_tab_position")) {

                // the stored position is shifted by one to index the values array

                try {
                    // Example: a stored position of "0" gives offset 1, so the value at index 1 of
                    // the compat array is saved. A stored "-1" gives 0, which the check below
                    // rejects. Text that is not a number ends up in the catch, and nothing is
                    // written.
                    int valuesOffset = Integer.parseInt(
                            preferences.getString(
                                    "application_start_tab_position",
                                    "0"
                            )
                    ) + 1;

                    String[] valuesArray = getResources().getStringArray(
                            R.array.compat_v1_preferences_application_start_tab_position_values
                    );

                    // Keeps the index inside the array and above 0; for example, an array of
                    // length 3 accepts only offsets 1 and 2.
                    if (valuesOffset > 0 && valuesOffset < valuesArray.length) {
                        preferences.edit().putString(
                                "application_start_tab",
                                valuesArray[valuesOffset]
                        ).apply();
                    }

                } catch (NumberFormatException e) {
                    // keep default value
                }
            }

            // ALWAYS remove this pref now
            preferences.edit().remove(
                    "application_start_tab_position"
            ).apply();

            // migrate the 'Hottest Deal Group Dialog' selection to other names
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "application_preferences",
                    Context.MODE_PRIVATE
            );

            // Copies the three topic values to the group keys and removes the topic keys in one
            // editor, so a single apply commits both. A missing topic title yields null, and
            // putString with null acts like remove on an Editor, so no group title is written in
            // that case.
            sharedPreferences.edit().putLong(
                    "hottest_selected_group_id",
                    sharedPreferences.getLong(
                            "hottest_selected_topic_id",
                            -1L
                    )
            ).putInt(
                    "hottest_selected_group_position",
                    sharedPreferences.getInt(
                            "hottest_selected_topic_position",
                            0
                    )
            ).putString(
                    "hottest_selected_group_title",
                    sharedPreferences.getString(
                            "hottest_selected_topic_title", null)
            ).remove(
                    "hottest_selected_topic_id"
            ).remove(
                    "hottest_selected_topic_position"
            ).remove(
                    "hottest_selected_topic_title"
            ).apply();

            // Mark upgrade done
            version = 1;
        }

        // Compat V2 Migration
        //   * moved synchronization_sync_groups_next_time
        //     to synchronization_sync_deal_groups_next_time
        if (version < 2) {
            // A missing old key counts as true, so the new key defaults to syncing deal groups
            // next time.
            SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this);
            pm.edit()
                    .putBoolean("synchronization_sync_deal_groups_next_time",
                           pm.getBoolean("synchronization_sync_groups_next_time", true) )
                    .remove("synchronization_sync_groups_next_time")
                    .apply();

            version = 2;
        }

        // Compat V3 Migration
        //   * Moved android_notifications_enabled
        //     to android_notifications_alerts
        if (version < 3) {
            SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this);
            // One old switch feeds two new keys, which both get the same value; a missing key
            // counts as enabled. The v6 step below deletes both new keys again.
            final boolean current = pm.getBoolean(
                    "android_notifications_enabled", true);

            pm.edit()
                    .putBoolean("android_notifications_alerts", current)
                    .putBoolean("android_notifications_messages", current)
                    .remove("android_notifications_enabled")
                    .remove("android_notifications_pepper_conversations")
                    .apply();

            version = 3;
        }

        // Compat V4 Migration
        if (version < 4) {
            // Nothing changes on disk here; this step only moves the local version on.
            version = 4;
        }

        // Compat V6 Migration
        //   * Removed some preferences
        if (version < 6) {

            SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this);

            // Three keys are removed first. A second editor on the same default preferences then
            // removes the two notification keys written by the v3 step.
            pm.edit()
                    .remove("allow_to_be_followed")
                    .remove("invisible")
                    .remove("messageable")
                    .apply();

            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .remove("android_notifications_alerts")
                    .remove("android_notifications_messages")
                    .apply();

            version = 6;
        }

        // Compat V7 Migration
        //   * Replaces the 'Hot' start tab with 'Highlights'
        if (version < 7) {
            // Only a start tab currently equal to the 'hot' value is switched to 'highlights'; any
            // other choice is left as it is.
            migrateStartTab(
                    this,
                    R.string.main_tab_deal_threads_start_tab_value_hot,
                    R.string.main_tab_deal_threads_start_tab_value_highlights
            );
            version = 7;
        }

        // Compat V8 Migration
        if (version < 8) {
            // The local version stays at 7, which is still below the v9 threshold, so the next
            // block runs anyway.
            version = 7;
        }

        // Compat V9 Migration
        //   * Removes  notification related preferences.
        //   * Removes obsolete shared preferences.
        if (version < 9) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();

            // Removals go through the editor and take effect only at apply, so this key set does
            // not change while the loop queues them.
            Set<String> keys = preferences.getAll().keySet();

            for (String key : keys) {
                // Every key with this prefix is removed, whatever its type or value.
                if (key.startsWith("pepper_notifications_")) {
                    editor.remove(key);
                }
            }

            editor.apply();

            SharedPreferences sharedPreferences = getSharedPreferences(
                    "pepper_preferences",
                    Context.MODE_PRIVATE
            );

            SharedPreferences.Editor ed = sharedPreferences.edit();

            // These five timestamps are removed from the separate "pepper_preferences" file, not
            // from the default preferences edited above.
            ed.remove("last_deal_thread_date_seen_discussed");
            ed.remove("last_deal_thread_date_seen_featured");
            ed.remove("last_deal_thread_date_seen_hot");
            ed.remove("last_deal_thread_date_seen_new");
            ed.remove("last_pepper_activity_date_seen");

            ed.apply();

            // 8 is below the v10 threshold, so the next block still runs.
            version = 8;
        }

        // Compat v10 Migration
        //   * Removes  notification related preferences.
        //   * Removes obsolete shared preferences.
        if (version < 10) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "pepper_preferences",
                    Context.MODE_PRIVATE
            );

            SharedPreferences.Editor ed = sharedPreferences.edit();

            ed.remove("last_deal_thread_date_notification_canceled_hot");
            ed.remove("last_deal_thread_date_notification_canceled_new");
            ed.remove("last_keyword_alert_result_date_notification_canceled");
            ed.remove("last_pepper_activity_date_notification_canceled");
            ed.remove("last_pepper_conversation_unread_date_notification_canceled");

            ed.remove("last_keyword_alert_result_date_seen");
            ed.remove("last_pepper_conversation_unread_date_seen");

            ed.apply();

            // 9 is below 11, so the v11 block runs next and sets the version to 11.
            version = 9;
        }

        // Compat v11 Migration
        if (version < 11) {
            version = 11;
        }

        // Compat v12 Migration
        //   * Removes token stored with name pepper_pin_configuration_token_*
        if (version < 12) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "pepper_preferences",
                    Context.MODE_PRIVATE
            );

            SharedPreferences.Editor ed = sharedPreferences.edit();
            // This is a snapshot of every key in the file; matching keys are queued for removal
            // and leave the file at apply.
            Set<String> keys = sharedPreferences.getAll().keySet();

            for (String key : keys) {
                // Empty keys are skipped before the prefix checks.
                if (!TextUtils.isEmpty(key)) {
                    // Pepper PIN token
                    if (key.startsWith("pepper_pin_configuration_token_")) {
                        ed.remove(key);
                    }

                    // Pepper PIN token date
                    if (key.startsWith("pepper_pin_configuration_token_date_")) {
                        ed.remove(key);
                    }
                }
            }

            ed.apply();

            version = 12;
        }

        // Compat v13 Migration
        if (version < 13) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                "pepper_preferences",
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor ed = sharedPreferences.edit();

            // One stored key is removed, and nothing replaces it.
            ed.remove("max_groups_per_thread");

            ed.apply();

            version = 13;
        }

        // Compat v14 Migration v15 Migration
        //  * Clears the Firebase preferences
        if (version < 16) {
            // One step covers both the v14 and v15 thresholds: every entry in this file is
            // removed, whatever its key.
            SharedPreferences firebasePrefs = getSharedPreferences(
                    "firebase_preferences",
                    MODE_PRIVATE
            );
            // On an Editor, clear is applied before any puts in the same edit; there are no puts
            // here, so the file ends up empty.
            firebasePrefs.edit()
                .clear()
                .apply();

            version = 16;
        }

        // Compat v17 Migration
        if (version < 17) {
            // Like the v4 step, this only moves the local version on.
            version = 17;
        }

        // Compat v18 Migration
        if (version < 18) {
            // Two thread view keys are deleted from the default preferences.
            PreferenceManager.getDefaultSharedPreferences(this)
                             .edit()
                             .remove("application_compact_thread_view")
                             .remove("application_enable_gap_in_thread_lists")
                             .apply();
            version = 18;
        }

        // Compat v19 Migration
        if (version < 19) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                "pepper_preferences",
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor ed = sharedPreferences.edit();

            // Five stored count keys are removed from "pepper_preferences".
            ed.remove("pepper_activity_unread_count");
            ed.remove("pepper_activity_unseen_count");

            ed.remove("pepper_alert_unread_count");

            ed.remove("pepper_dealbot_newsletter_unread_count");

            ed.remove("pepper_message_unseen_count");

            ed.apply();

            version = 19;
        }

        // Compat v20 Migration
        if (version < 20) {
            // The old account values are read from this file; this step does not clear it.
            SharedPreferences accountSharedPreferences =
                    getSharedPreferences("account_preferences", MODE_PRIVATE);

            // Values are copied only for a logged-in account. When the user is logged out nothing
            // is inserted, but the version still moves to 20 below, so the copy is never tried
            // again.
            if (AccountUtils.isLoggedIn(this)) {
                // Fifteen attributes are inserted in one call. Strings missing from the file
                // arrive as null. Booleans become the text "true" or "false" through
                // String.valueOf, with false when absent. The user id becomes decimal text, which
                // is "-1" when absent.
                PepperApplication.instance.getAuthenticatedUserDao().insertAll(
                        CollectionUtils.listOf(
                                new AccountAttribute(
                                        AccountAttributeKey.NAME,
                                        accountSharedPreferences.getString(
                                                "name",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.ACCESS_TOKEN,
                                        accountSharedPreferences.getString(
                                                "access_token",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.ACCESS_TOKEN_SECRET,
                                        accountSharedPreferences.getString(
                                                "access_token_secret",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.CAN_ACCESS_INBOX,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "account_can_access_inbox",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.CAN_CHANGE_EMAIL,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "account_can_change_email",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.CAN_CHANGE_PASSWORD,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "account_can_change_password",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.CAN_MESSAGE,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "can_message",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.DESCRIPTION,
                                        accountSharedPreferences.getString(
                                                "account_description",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.HAS_PROFILE_USER_TYPE_BANNER,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "has_profile_user_type_banner",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.IMAGE,
                                        accountSharedPreferences.getString(
                                                "account_image",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.SHOULD_SEND_GOOGLE_TOKEN_WHEN_UPDATING_EMAIL_OR_PASSWORD,
                                        String.valueOf(accountSharedPreferences.getBoolean(
                                                "should_send_google_token_when_updating_email_or_password",
                                                false
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.TITLE,
                                        accountSharedPreferences.getString(
                                                "account_title",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.USER_EMAIL,
                                        accountSharedPreferences.getString(
                                                "user_email",
                                                null
                                        )
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.USER_ID,
                                        String.valueOf(accountSharedPreferences.getLong(
                                                "user_id",
                                                -1L
                                        ))
                                ),
                                new AccountAttribute(
                                        AccountAttributeKey.USER_TYPE_ICON_URL,
                                        accountSharedPreferences.getString(
                                                "user_type_icon_url",
                                                null
                                        )
                                )
                        )
                );
            }

            version = 20;
        }

        // Compat v21 Migration
        if (version < 21) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                "pepper_preferences",
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor ed = sharedPreferences.edit();
            // One key is dropped from "pepper_preferences"; no other file is touched.
            ed.remove("application_remember_group");
            ed.apply();
            version = 21;
        }

        // Compat v22 Migration
        if (version < 22) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                "pepper_preferences",
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor ed = sharedPreferences.edit();
            // Seven keys are removed, all from "pepper_preferences"; the default and
            // "application_preferences" files are left as they are.
            ed.remove("has_already_shown_post_deal_fab_onboarding");
            ed.remove("show_my_group_selection_tutorial");
            ed.remove("application_remember_selected_group_id");
            ed.remove("application_remember_selected_group_title");
            ed.remove("hottest_selected_group_id");
            ed.remove("hottest_selected_group_position");
            ed.remove("hottest_selected_group_title");
            ed.apply();
            version = 22;
        }

        // Compat v23 Migration
        if (version < 23) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                "application_preferences",
                Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Unlike the removal steps, this one writes a value: the seen count for the what's new
            // tutorial is reset to 0 in "application_preferences".
            editor.putInt("whats_new_tutorial_seen_count", 0);
            editor.apply();
            version = 23;
        }

        // Compat v24 Migration
        if (version < 24) {
            // The local version is not updated after this block. Nothing below reads it, because
            // the final write stores 24 directly.
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "pepper_preferences",
                    Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("pepper_event_configuration_token");
            editor.remove("pepper_event_configuration_token_date");
            editor.apply();
        }

        // save new version
        AppPreferences.Editor appPreferencesEditor = appPreferences.edit();
        // 24 is stored on every run, even when no block ran. A recorded version of 24 therefore
        // stays 24, and later runs skip every block.
        appPreferencesEditor.sharedEditor.putInt("preferences_version", 24);
        appPreferencesEditor.sharedEditor.apply();
    }

    /**
     * Switches the saved start tab from one resource value to another. The current value is read
     * with the resource default as its fallback, so when nothing is saved and that default equals
     * the old value, the new value is written explicitly. A saved value that differs from the old
     * one is left untouched.
     */
    @SuppressWarnings("deprecation")
    public final void migrateStartTab(Context context, int oldValueResourceId, int newValueResourceId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String key = context.getString(R.string.preferences_application_start_tab_key);
        String defaultValue = resources.getString(
                R.string.preferences_application_start_tab_value_default
        );

        String startTabValue = sharedPreferences.getString(key, defaultValue);
        String oldValue = resources.getString(oldValueResourceId);

        // The comparison is exact string equality against the resolved resource text, so stored
        // values are matched by their text, not by resource id.
        if (oldValue.equals(startTabValue)) {
            String newValue = resources.getString(newValueResourceId);
            sharedPreferences.edit().putString(key, newValue).apply();
        }
    }
}
