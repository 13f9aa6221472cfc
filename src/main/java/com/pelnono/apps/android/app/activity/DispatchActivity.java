/*
 * A screen with no content of its own that turns an incoming URI into navigation. On creation it
 * asks DispatchViewModel to check authentication and hands each authentication state to
 * AuthenticationStateObserver. URIs are resolved by a DeepLinkLoader registered under
 * LOADER_ID_HANDLE_URI. When the loader finishes, the activity either starts the intent stack it
 * produced or opens the URI directly, falling back to MainActivity, and then finishes. A new
 * intent restarts the loader with its URI. An OK result for request code 20443 runs pendingAction,
 * and any other result for that code closes the activity.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import analytics.AnalyticsUserProperties;

import base.BaseLoaderActivity;

import com.pelnono.apps.android.presentation.MainActivity;
import com.tippingcanoe.promodescuentos.R;

import common.AuthenticationStateObserver;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import deeplink.DeepLinkLoader;

import dispatch.DispatchViewModel;

import injection.Injector;

import javax.inject.Inject;

import loader.ActionLoader;

import util.IntentUtils;

/**
 * An activity that is used only to handle urls, and start the corresponding activity.
 */
public class DispatchActivity extends BaseLoaderActivity implements HasAndroidInjector {

    private static final int LOADER_ID_HANDLE_URI = R.id.loader_handle_uri;

    /**
     * This injector is returned by androidInjector(), so fragments hosted here are injected from
     * this activity's graph.
     */
    @Inject public DispatchingAndroidInjector<Object> androidInjector;
    @Inject public ViewModelProvider.Factory viewModelFactory;

    /**
     * Runs only when an OK result arrives for request code 20443, and only if this field is
     * non-null at that time.
     */
    public Runnable pendingAction;

    /**
     * Returns an array sized currentLoaderIdsLength + 1 with the handle-uri loader at index
     * currentLoaderIdsLength; every lower slot stays 0.
     */
    @Override public int[] getLoaderIds(final int currentLoaderIdsLength) {
        final int[] ids = new int[currentLoaderIdsLength + 1];
        ids[currentLoaderIdsLength] = LOADER_ID_HANDLE_URI;
        return ids;
    }

    @Override
    public ActionLoader onCreateLoader(final int id, final Bundle args) {
        // Only the handle-uri loader is ever registered here, so any other id means a wiring
        // error, and it fails loudly.
        if (id != LOADER_ID_HANDLE_URI) {
            throw new IllegalArgumentException("Unknown loader id = " + id);
        }
        return new DeepLinkLoader(getBaseContext(), args);
    }

    @Override
    public void onLoaderFinished(final int id, @NonNull final ActionLoader loader, final int action, final Bundle data) {
        if (id != LOADER_ID_HANDLE_URI) {
            throw new IllegalArgumentException("Unknown loader id = " + id);
        }

        // Action 1 means the loader may have produced a ready intent stack. Every other action
        // goes straight to opening the URI.
        switch (action) {
            case 1:
                if (data.containsKey("arg:intents")) {
                    final Parcelable[] parcelables = data.getParcelableArray("arg:intents");
                    // A missing key, a null array or an empty array all fall through to openUri
                    // below, just like the default branch.
                    if (parcelables != null && parcelables.length != 0) {
                        final Intent[] intents;
                        // After a Bundle is unparceled, a parcelable array is usually a plain
                        // Parcelable[]. The elements are then copied into an Intent[] one by one,
                        // because startActivities needs that type.
                        if (parcelables instanceof Intent[]) {
                            intents = (Intent[]) parcelables;
                        } else {
                            intents = new Intent[parcelables.length];
                            for (int i = 0; i < parcelables.length; i++) {
                                intents[i] = (Intent) parcelables[i];
                            }
                        }
                        DispatchActivity.this.startActivities(intents);
                        finish();
                        // This break skips the openUri fallback once the intent stack has been
                        // started.
                        break;
                    }
                }
                openUri(data);
                finish();
                break;
            default:
                openUri(data);
                finish();
                break;
        }
    }

    @Override public void onLoaderReset(final int id, @NonNull final ActionLoader loader) {
        if (id != LOADER_ID_HANDLE_URI) {
            throw new IllegalArgumentException("Unknown loader id = " + id);
        }
    }

    @Override public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Injection happens before super.onCreate, so viewModelFactory and the injector are set
        // before the base class or any restored fragments use them.
        Injector.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dispatch);

        final DispatchViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(DispatchViewModel.class);
        viewModel.authenticationState.observe(this, new AuthenticationStateObserver(this, savedInstanceState));

        // The check runs after observe() is registered, so the observer receives the state it
        // produces.
        viewModel.checkAuthentication();
    }

    @Override public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        final Uri uri = intent.getData();

        // An intent with no data URI is ignored, and whatever loader is already running stays in
        // place.
        if (uri != null) {
            // restart is true because this activity is being reused for a different URI.
            // initLoader would keep the existing loader and its old arguments.
            loadUri(uri, true);
        }
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20443) {
            if (resultCode == RESULT_OK) {
                if (pendingAction != null) {
                    pendingAction.run();
                }
            } else {
                // A cancelled or failed result for this request closes the dispatcher, and
                // pendingAction is not run.
                finish();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        AnalyticsUserProperties.trackScreen(this, "dispatch_url");
    }

    public final void openUri(@NonNull final Bundle data) {
        // The loader's result is expected to carry the resolved URI under "arg:uri". A null value
        // falls back to MainActivity.
        final Uri uri = data.getParcelable("arg:uri");
        if (uri != null) {
            // IntentUtils.openUri returning false means the URI was not opened, so the user is
            // sent to MainActivity instead of being left on a blank screen.
            if (!IntentUtils.openUri(DispatchActivity.this, uri, R.string.intent_chooser_url_not_handled)) {
                MainActivity.start(DispatchActivity.this);
            }
        } else {
            MainActivity.start(DispatchActivity.this);
        }
    }

    public final void loadUri(@NonNull final Uri uri, boolean restart) {
        final Bundle args = new Bundle(1);
        args.putParcelable("arg:uri", uri);
        final LoaderManager lm = getSupportLoaderManager();
        // restart=true replaces any running loader with these arguments. restart=false reuses an
        // existing loader, along with its earlier result, if one is already registered.
        if (restart) {
            lm.restartLoader(LOADER_ID_HANDLE_URI, args, loaderCallbacks);
        } else {
            lm.initLoader(LOADER_ID_HANDLE_URI, args, loaderCallbacks);
        }
    }
}
