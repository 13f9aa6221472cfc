/*
 * Schema step from version 3 to 4 adding the user_privacy_choices table, where both key and value
 * are non-null text and each key holds one value. An existing table is left untouched.
 */
package com.pelnono.sharedpreferences.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MigrationFrom3To4 extends Migration {

    public MigrationFrom3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `user_privacy_choices` (\n"
                        + "`user_privacy_choices_key` TEXT NOT NULL,\n"
                        + "`user_privacy_choices_value` TEXT NOT NULL,\n"
                        + "PRIMARY KEY(`user_privacy_choices_key`))"
        );
    }

}
