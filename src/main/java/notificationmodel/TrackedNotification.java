package notificationmodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A notification the app shows, by its tag, with the stack it is summarised in and what it says. */
@Entity(tableName = "tracked_notifications")
public class TrackedNotification {
    /**
     * The tag is the primary key, so there is one row per notification tag.
     */
    @PrimaryKey
    @NonNull
    public String tag = "";
    public String stackId;
    public long conversationId;
    public String title;
    public String text;
}
