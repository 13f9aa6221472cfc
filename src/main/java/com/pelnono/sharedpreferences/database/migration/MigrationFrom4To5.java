/*
 * Schema step from version 4 to 5 that changes no structure; it only deletes the
 * anonymous_user_data row for one fixed key, and does nothing if that row is absent.
 */
package com.pelnono.sharedpreferences.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MigrationFrom4To5 extends Migration {

    public MigrationFrom4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        database.execSQL(
                "DELETE FROM `anonymous_user_data`\n"
                        + "WHERE `anonymous_user_data_key` = \"show_subscribe_button_new_position_onboarding\""
        );
    }

}
