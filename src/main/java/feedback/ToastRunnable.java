package feedback;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Shows a short message; post it to the main looper. */
public class ToastRunnable implements Runnable {
    private final Context context;
    private final int message;

    public ToastRunnable(Context context, @StringRes int message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Toast needs a thread with a looper, so posting to the main looper avoids failures from
        // worker threads.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
