package rt;

import androidx.room.RoomDatabase;

/** The per-user activity counters, dropped when the user leaves. */
public class UserActivityCounterDao {
    private final RoomDatabase database;

    public UserActivityCounterDao(RoomDatabase database) {
        this.database = database;
    }

    public void deleteAll() {
        // Clears the counters of every user, with no filter.
        database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `user_activity_counter`");
    }
}
