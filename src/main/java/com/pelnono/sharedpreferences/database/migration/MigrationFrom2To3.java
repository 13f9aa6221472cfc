/*
 * Schema step from version 2 to 3 that adds the anonymous_user_data key–value table, keyed by
 * non-null text with a nullable value. IF NOT EXISTS makes it a no-op when the table exists.
 */
package com.pelnono.sharedpreferences.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MigrationFrom2To3 extends Migration {

    public MigrationFrom2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `anonymous_user_data` "
                        + "(`anonymous_user_data_key` TEXT NOT NULL, "
                        + "`anonymous_user_data_value` TEXT, PRIMARY KEY(`anonymous_user_data_key`))"
        );
    }

}
