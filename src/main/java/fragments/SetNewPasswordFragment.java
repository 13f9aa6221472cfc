/*
 * Sets a new password with a reset token, running the request in a loader so that a running
 * request can be picked up again after a configuration change. submit checks that both entries
 * match and are non-empty, swaps the form for the progress view, and restarts the loader with the
 * token and password. ResetLoader posts them and copies the API's error message into its
 * errorBody. onLoadFinished brings the form back, then shows either the done message with the form
 * hidden or the error text. setLoading casts the host activity to SetNewPasswordActivity.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelnono.apps.android.app.activity.SetNewPasswordActivity;
import com.tippingcanoe.promodescuentos.R;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiLoader;
import sync.ApiTask;

/** The new password, twice: posted with the reset token (arg:token); the API's error shows under the form. */
public class SetNewPasswordFragment extends Fragment implements LoaderManager.LoaderCallbacks<Integer> {
    /**
     * A field rather than a view value, so it stays set across view recreation while the fragment
     * instance lives.
     */
    public String token;
    /**
     * This and the other view fields are reassigned on each onViewCreated.
     */
    public View progressView;
    public View formView;
    public TextView passwordInput;
    public TextView passwordConfirmationInput;
    public TextView messageView;

    public SetNewPasswordFragment() {
        super(R.layout.fragment_set_new_password);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Read from the arguments only while the field is still null.
        if (token == null) token = requireArguments().getString("arg:token");
        progressView = view.findViewById(R.id.set_new_password_progress);
        formView = view.findViewById(R.id.set_new_password_form);
        passwordInput = view.findViewById(R.id.set_new_password_password);
        passwordConfirmationInput = view.findViewById(R.id.set_new_password_password_confirmation);
        messageView = view.findViewById(R.id.set_new_password_message);
        view.findViewById(R.id.set_new_password_submit).setOnClickListener(v -> submit());
        // Reattaches this fragment to an existing loader, e.g. one still running from before a
        // configuration change, so its result reaches the new view. With no loader, nothing starts
        // until submit.
        if (LoaderManager.getInstance(this).getLoader(R.id.loader_post_user_reset_execute) != null) {
            LoaderManager.getInstance(this).initLoader(R.id.loader_post_user_reset_execute, null, this);
        }
    }

    private void submit() {
        String password = passwordInput.getText().toString();
        // An empty password or differing entries, e.g. abc and abd, show the mismatch message and
        // send nothing.
        if (password.isEmpty() || !password.equals(passwordConfirmationInput.getText().toString())) {
            messageView.setText(R.string.set_new_password_mismatch);
            return;
        }
        // Sized for the two keys that ResetLoader.call reads.
        Bundle args = new Bundle(2);
        args.putString("token", token);
        args.putString("password", password);
        setLoading(true);
        // restartLoader rather than initLoader, so each submit starts a new request with these
        // args instead of redelivering an earlier result.
        LoaderManager.getInstance(this).restartLoader(R.id.loader_post_user_reset_execute, args, this);
    }

    public boolean isLoading() {
        // Derived from the progress view's visibility; no separate flag is kept.
        return progressView.getVisibility() == View.VISIBLE;
    }

    /** Back to the form, without a message. */
    public void resetState() {
        // Also turns off the activity's progress indicator through setLoading.
        setLoading(false);
        messageView.setText(null);
    }

    private void setLoading(boolean loading) {
        // The progress view and the form are always shown one at a time.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        formView.setVisibility(loading ? View.GONE : View.VISIBLE);
        ((SetNewPasswordActivity) requireActivity()).showProgress(loading);
    }

    @NonNull
    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        // args here is always the bundle from submit: initLoader above runs only when the loader
        // exists, and then this method isn't called.
        return new ResetLoader(requireContext(), args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Integer> loader, Integer code) {
        setLoading(false);
        if (code == 1) {
            // Hides again the form that setLoading just showed, leaving only the done message.
            formView.setVisibility(View.GONE);
            messageView.setText(R.string.set_new_password_done);
        } else {
            String message = ((ApiLoader) loader).errorBody.getString("message");
            // Falls back to the generic error text with the code, e.g. code 3, when the message is
            // null or empty.
            messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.header_load_error, code) : message);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Integer> loader) {
    }

    /** Posts the token and the new password. */
    static class ResetLoader extends ApiLoader {
        ResetLoader(android.content.Context context, Bundle args) {
            super(context, args);
        }

        @Override
        protected int call() {
            JSONObject body = new JSONObject();
            try {
                body.put("token", args.getString("token")).put("password", args.getString("password"));
            } catch (JSONException e) {
                // With fixed keys and string or null values, put has no case in which it throws,
                // so the checked exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            ApiTask task = new ApiTask(getContext(), "POST", "password_resets/execute", body);
            int code = task.execute();
            // Stored on every call, even on success where it may be null; onLoadFinished reads it
            // only for codes other than 1.
            errorBody.putString("message", task.errorMessage);
            return code;
        }
    }
}
