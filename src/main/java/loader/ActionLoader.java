package loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

/** Works out off the main thread what a screen does next: its result is an action, with the data for it. */
public abstract class ActionLoader extends AsyncTaskLoader<Bundle> {
    protected final Bundle args;
    public int action;
    private Bundle data;

    public ActionLoader(Context context, Bundle args) {
        super(context);
        // A null args becomes an empty Bundle, so subclasses never check for null.
        this.args = args == null ? new Bundle() : args;
    }

    /** Puts the action's data into data and returns the action. */
    protected abstract int loadAction(Bundle data);

    @Override
    public Bundle loadInBackground() {
        final Bundle result = new Bundle();
        // action is set on the loader thread before the result is delivered; read it with that
        // result.
        action = loadAction(result);
        return result;
    }

    @Override
    protected void onStartLoading() {
        // A delivered result is redelivered on restart instead of loading again.
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Bundle result) {
        data = result;
        super.deliverResult(result);
    }
}
