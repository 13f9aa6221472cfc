/*
 * Tests the migrations of the preferences database that AppModule builds. Each test first writes
 * an SQLite file at an older schema version by hand with createAt. It then opens that file through
 * AppModule and checks the version, tables and rows that result. createAt must run before the
 * open, because opening runs the migrations and the file then reports version 5.
 */
package com.pelnono.sharedpreferences.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelnono.apps.android.app.di.AppModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void createAt(int version, String... statements) {
        // A fresh Robolectric app may have no databases directory, and openOrCreateDatabase does
        // not create parent directories.
        app.getDatabasePath("preferences.db").getParentFile().mkdirs();
        // try-with-resources closes the file before the helper opens it.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("preferences.db"), null)) {
            for (String statement : statements) {
                db.execSQL(statement);
            }
            // This sets SQLite's user_version, the number the open helper reads to pick
            // migrations. For example, 2 here makes the path from 2 to 5 run.
            db.setVersion(version);
        }
    }

    private static boolean hasTable(SupportSQLiteDatabase db, String table) {
        // sqlite_master lists the schema, so a first row exists only when the table does.
        try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{table})) {
            return cursor.moveToFirst();
        }
    }

    @Test
    public void version2OpensAtVersion5WithTheNewTables() {
        // The version 2 schema lacks anonymous_user_data and user_privacy_choices. The inserted
        // row checks that existing data survives the migration.
        createAt(2, "CREATE TABLE `authenticated_user` (`authenticated_user_key` TEXT NOT NULL, `authenticated_user_value` TEXT, PRIMARY KEY(`authenticated_user_key`))",
                "CREATE TABLE `user_activity_counter` (`user_activity_counter_key` TEXT NOT NULL, `user_activity_counter_value` INTEGER NOT NULL, PRIMARY KEY(`user_activity_counter_key`))",
                "INSERT INTO authenticated_user VALUES ('USER_ID', '1')");
        // Room opens the file lazily, so the migrations run here, at getWritableDatabase.
        SupportSQLiteDatabase db = AppModule.preferencesDatabase(app).getOpenHelper().getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(hasTable(db, "anonymous_user_data"));
        assertTrue(hasTable(db, "user_privacy_choices"));
        try (Cursor cursor = db.query("SELECT authenticated_user_value FROM authenticated_user")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(0));
        }
    }

    @Test
    public void version4LosesTheOnboardingRowOnly() {
        // At version 4 all four tables exist, and anonymous_user_data holds two rows.
        createAt(4, "CREATE TABLE `anonymous_user_data` (`anonymous_user_data_key` TEXT NOT NULL, `anonymous_user_data_value` TEXT, PRIMARY KEY(`anonymous_user_data_key`))",
                "CREATE TABLE `authenticated_user` (`authenticated_user_key` TEXT NOT NULL, `authenticated_user_value` TEXT, PRIMARY KEY(`authenticated_user_key`))",
                "CREATE TABLE `user_activity_counter` (`user_activity_counter_key` TEXT NOT NULL, `user_activity_counter_value` INTEGER NOT NULL, PRIMARY KEY(`user_activity_counter_key`))",
                "CREATE TABLE `user_privacy_choices` (`user_privacy_choices_key` TEXT NOT NULL, `user_privacy_choices_value` TEXT NOT NULL, PRIMARY KEY(`user_privacy_choices_key`))",
                "INSERT INTO anonymous_user_data VALUES ('show_subscribe_button_new_position_onboarding', 'true')",
                "INSERT INTO anonymous_user_data VALUES ('whats_new_seen', 'true')");
        SupportSQLiteDatabase db = AppModule.preferencesDatabase(app).getOpenHelper().getWritableDatabase();
        assertEquals(5, db.getVersion());
        try (Cursor cursor = db.query("SELECT anonymous_user_data_key FROM anonymous_user_data")) {
            // One row left means only the onboarding row was dropped and whats_new_seen was kept.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("whats_new_seen", cursor.getString(0));
        }
    }
}
