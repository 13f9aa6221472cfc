/*
 * Keeps the Room database it is given; it defines no queries.
 */
package rt;

import androidx.room.RoomDatabase;

public class UserPrivacyChoicesDao {
    private final RoomDatabase database;

    public UserPrivacyChoicesDao(RoomDatabase database) {
        this.database = database;
    }
}
