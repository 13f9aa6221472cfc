package logging;

import android.util.Log;

/** How loud a line of the app's log is. */
public enum LogLevel {
    /**
     * Each level carries the android.util.Log priority passed to Log.println.
     */
    DEFAULT(Log.DEBUG), ERROR(Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
