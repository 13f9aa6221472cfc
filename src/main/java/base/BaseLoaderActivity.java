/*
 * Bridges the LoaderManager to abstract per-id methods for screens whose loaders are ActionLoaders
 * producing Bundles. loaderCallbacks forwards creation, results and resets. onCreate reattaches
 * loaders that already exist for the screen's ids.
 */
package base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import loader.ActionLoader;

/** A screen run by action loaders: each loader's action and data go to onLoaderFinished. */
public abstract class BaseLoaderActivity extends BaseActivity {

    public final LoaderManager.LoaderCallbacks<Bundle> loaderCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
        @NonNull
        @Override
        public Loader<Bundle> onCreateLoader(int id, Bundle args) {
            return BaseLoaderActivity.this.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Bundle> loader, Bundle data) {
            // Every loader started with these callbacks must be an ActionLoader, or this cast
            // fails. Its action field is passed along with the data.
            final ActionLoader actionLoader = (ActionLoader) loader;
            onLoaderFinished(loader.getId(), actionLoader, actionLoader.action, data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Bundle> loader) {
            BaseLoaderActivity.this.onLoaderReset(loader.getId(), (ActionLoader) loader);
        }
    };

    /** The screen's loader ids, in an array of currentLoaderIdsLength + 1 slots (0: none). */
    public abstract int[] getLoaderIds(int currentLoaderIdsLength);

    public abstract ActionLoader onCreateLoader(int id, Bundle args);

    public abstract void onLoaderFinished(int id, @NonNull ActionLoader loader, int action, Bundle data);

    public abstract void onLoaderReset(int id, @NonNull ActionLoader loader);

    /** Loaders that outlived a recreated screen report to this one. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoaderManager lm = LoaderManager.getInstance(this);
        // Id 0 marks an empty slot. Only loaders that the manager already holds are attached, so
        // initLoader reuses them and redelivers a finished result instead of starting new ones.
        for (int id : getLoaderIds(0)) {
            if (id != 0 && lm.getLoader(id) != null) {
                lm.initLoader(id, null, loaderCallbacks);
            }
        }
    }
}
