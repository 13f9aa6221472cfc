package errorlogging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Leaves a line in the Crashlytics log, which goes with the next error report. */
public final class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        // A logcat copy for local runs.
        Log.i("ErrorLogger", message);
        // Not a report on its own; the line appears only with the next report sent.
        FirebaseCrashlytics.getInstance().log(message);
    }
}
