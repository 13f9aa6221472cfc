package network;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

/** Runs one API call off the main thread; its result is the call's code (1: done), errorBody what else it told. */
public abstract class ApiLoader extends AsyncTaskLoader<Integer> {
    protected final Bundle args;
    /**
     * call fills this on failure. It starts empty, and nothing here clears it.
     */
    public Bundle errorBody = new Bundle();
    private Integer resultCode;

    public ApiLoader(Context context, Bundle args) {
        super(context);
        this.args = args == null ? new Bundle() : args;
    }

    /** Calls the API and stores its answer; returns the result code. */
    protected abstract int call();

    @Override
    public Integer loadInBackground() {
        return call();
    }

    @Override
    protected void onStartLoading() {
        // A stored code is redelivered on restart, so the call is not repeated.
        if (resultCode != null) {
            deliverResult(resultCode);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Integer data) {
        // Stored before delivery so onStartLoading can replay it.
        resultCode = data;
        super.deliverResult(data);
    }
}
