/*
 * Deletes every row while keeping the tables. It clears each table listed in
 * PepperContract.TABLES, then tracked_notifications, on the writable database of the given
 * PepperDatabase. It runs on whichever thread executes it.
 */
package cleanup;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelnono.database.PepperDatabase;

import contract.PepperContract;

/** Empties every table of the app's database: the cache and the tracked notifications. */
public class ClearDatabaseRunnable implements Runnable {
    private final PepperDatabase database;

    public ClearDatabaseRunnable(PepperDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // Each DELETE runs on its own, with no transaction around them, so a failure partway
        // leaves the earlier tables already emptied.
        for (String table : PepperContract.TABLES.keySet()) {
            db.execSQL("DELETE FROM " + table);
        }
        db.execSQL("DELETE FROM tracked_notifications");
    }
}
