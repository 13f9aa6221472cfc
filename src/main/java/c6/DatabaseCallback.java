/*
 * This is the delegate Room's open helper calls to create, drop and check the preference tables.
 * createAllTables also writes Room's master table row with a fixed identity hash, which the open
 * helper compares. onValidateSchema only checks that each table exists by name; it does not check
 * columns. The migration and open hooks do nothing.
 */
package c6;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The version-5 schema of the preferences database: four key/value tables.
 */
public final class DatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * Drop and validate iterate NAMES, not these statements, so NAMES must list the same tables. A
     * table created here but absent there is never dropped or checked.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS `anonymous_user_data` (`anonymous_user_data_key` TEXT NOT NULL, `anonymous_user_data_value` TEXT, PRIMARY KEY(`anonymous_user_data_key`))",
            "CREATE TABLE IF NOT EXISTS `authenticated_user` (`authenticated_user_key` TEXT NOT NULL, `authenticated_user_value` TEXT, PRIMARY KEY(`authenticated_user_key`))",
            "CREATE TABLE IF NOT EXISTS `user_activity_counter` (`user_activity_counter_key` TEXT NOT NULL, `user_activity_counter_value` INTEGER NOT NULL, PRIMARY KEY(`user_activity_counter_key`))",
            "CREATE TABLE IF NOT EXISTS `user_privacy_choices` (`user_privacy_choices_key` TEXT NOT NULL, `user_privacy_choices_value` TEXT NOT NULL, PRIMARY KEY(`user_privacy_choices_key`))"};
    private static final String[] NAMES = {"anonymous_user_data", "authenticated_user", "user_activity_counter", "user_privacy_choices"};

    /**
     * database and kind are not used; only version reaches the delegate.
     */
    public DatabaseCallback(RoomDatabase database, int version, int kind) {
        super(version);
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
        // Room keeps the schema hash in row 42 of its master table; INSERT OR REPLACE keeps a
        // single row if this runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f17d72f033fe0d9a84a25fdec5e4875')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        for (String name : NAMES) {
            db.execSQL("DROP TABLE IF EXISTS `" + name + "`");
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    /** No DAO of this database is observed, so its invalidation tracker is left unstarted. */
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        for (String name : NAMES) {
            // Each name is looked up in sqlite_master as a table. The first absent one fails
            // validation with its name, e.g. "Missing table user_privacy_choices". The try block
            // closes the cursor on the early return too.
            try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{name})) {
                if (!cursor.moveToFirst()) {
                    return new RoomOpenHelper.ValidationResult(false, "Missing table " + name);
                }
            }
        }
        // This is reached only when every table is found; column types and constraints are not
        // compared.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
