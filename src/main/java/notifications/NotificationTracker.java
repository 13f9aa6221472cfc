package notifications;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import notificationmodel.TrackedNotification;

@Dao
public interface NotificationTracker {
    @Query("SELECT * FROM tracked_notifications")
    List<TrackedNotification> getAll();
}
