/*
 * Writes account attributes into the authenticated_user table as pairs of key name and value, and
 * empties that table. insertAll runs every row inside one transaction, so if any insert throws,
 * none of the batch is kept. INSERT OR REPLACE makes a row that clashes on a unique key replace
 * the earlier one.
 */
package rt;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

import entity.AccountAttribute;

public final class AuthenticatedUserDaoImpl implements AuthenticatedUserDao {
    private final RoomDatabase database;

    public AuthenticatedUserDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insertAll(List<AccountAttribute> attributes) {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (AccountAttribute attribute : attributes) {
                db.execSQL("INSERT OR REPLACE INTO `authenticated_user` VALUES (?, ?)", new Object[]{attribute.key.name(), attribute.value});
            }
            db.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful rolls back, which is what happens when an
            // insert throws.
            db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `authenticated_user`");
    }
}
