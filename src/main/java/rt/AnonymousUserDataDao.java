/*
 * Keeps the Room database it is given; it defines no queries.
 */
package rt;

import androidx.room.RoomDatabase;

public class AnonymousUserDataDao {
    private final RoomDatabase database;

    public AnonymousUserDataDao(RoomDatabase database) {
        this.database = database;
    }
}
