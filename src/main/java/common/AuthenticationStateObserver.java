package common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.pelnono.apps.android.app.activity.DispatchActivity;
import com.pelnono.presentation.signin.SignInActivity;

import deeplink.DeepLinkLoader;

/**
 * Loads the screen's link once sign-in is known: at once when signed in or when the link needs no
 * sign-in, else after signing in (request 20443). A recreated screen keeps its loader.
 */
public final class AuthenticationStateObserver implements Observer<Boolean> {
    private final DispatchActivity activity;
    private final Bundle savedInstanceState;

    public AuthenticationStateObserver(DispatchActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onChanged(Boolean signedIn) {
        // A recreated screen loads nothing again, so the link is not opened a second time.
        if (savedInstanceState != null) {
            return;
        }
        final Uri uri = activity.getIntent().getData();
        final Runnable load = () -> activity.loadUri(uri, false);
        if (Boolean.TRUE.equals(signedIn) || !DeepLinkLoader.needsSignIn(activity, uri)) {
            load.run();
        } else {
            // Kept as the activity's pending action. The sign-in result comes back under request
            // code 20443.
            activity.pendingAction = load;
            activity.startActivityForResult(new Intent(activity, SignInActivity.class), 20443);
        }
    }
}
