package background;

import android.app.IntentService;

/** The base of the app's IntentServices: each handles its intents one at a time on its own worker thread. */
@SuppressWarnings("deprecation")
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService() {
        // Every subclass's worker thread gets this same name.
        super("BaseIntentService");
    }
}
