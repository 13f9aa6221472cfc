/*
 * Room data-access interface over the tracked_notifications table. It can read every row, read one
 * row by tag, insert with replacement, delete by tag, and count the rows that share a stack id.
 */
package notifications;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import notificationmodel.TrackedNotification;

@Dao
public interface NotificationTracker {
    @Query("SELECT * FROM tracked_notifications")
    List<TrackedNotification> getAll();

    /**
     * Room returns null when no row has the given tag.
     */
    @Query("SELECT * FROM tracked_notifications WHERE tag = :tag")
    TrackedNotification find(String tag);

    /**
     * A row that clashes with an existing key replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TrackedNotification notification);

    @Query("DELETE FROM tracked_notifications WHERE tag = :tag")
    void remove(String tag);

    @Query("SELECT COUNT(*) FROM tracked_notifications WHERE stackId = :stackId")
    int countInStack(String stackId);
}
