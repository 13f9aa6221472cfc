/*
 * Loads a user's profile title and description from the API into two fields and saves edits back.
 * Both requests go through call, which runs ApiTask on a new background thread and posts the
 * outcome to the main thread. The save button is disabled while a request is running. A failed
 * call shows the API's message or a coded fallback, and a successful save sets RESULT_OK and
 * finishes the activity.
 */
package profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tippingcanoe.promodescuentos.R;

import org.json.JSONException;
import org.json.JSONObject;

import sync.ApiTask;

/** The editable fields of the user of arg:user_id (title and description), from the API and saved back; a save ends the screen with RESULT_OK. */
public class EditUserProfileFragment extends Fragment {
    private TextView titleInput;
    private TextView descriptionInput;
    private TextView messageView;
    private View saveButton;

    public EditUserProfileFragment() {
        super(R.layout.fragment_edit_user_profile);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        titleInput = view.findViewById(R.id.edit_user_profile_title);
        descriptionInput = view.findViewById(R.id.edit_user_profile_description);
        messageView = view.findViewById(R.id.edit_user_profile_message);
        saveButton = view.findViewById(R.id.edit_user_profile_save);
        // The button stays disabled until the first GET answers, so a save cannot send the empty
        // fields over the stored profile.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> save());
        // After recreation the profile is not fetched again, and saving is enabled at once.
        if (savedInstanceState == null) call("GET", null);
        else saveButton.setEnabled(true);
    }

    private void save() {
        try {
            saveButton.setEnabled(false);
            call("PUT", new JSONObject().put("title", titleInput.getText().toString()).put("description", descriptionInput.getText().toString()));
        } catch (JSONException e) {
            // put with string values only throws for a null name, which these constant keys cannot
            // be, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Calls users/{id}/profile off the main thread: GET fills the form, PUT saves it. */
    private void call(String method, JSONObject body) {
        // The context and user id are read here on the main thread; requireArguments throws if the
        // fragment has no arguments.
        ApiTask task = new ApiTask(requireContext().getApplicationContext(), method, "users/" + requireArguments().getLong("arg:user_id") + "/profile", body);
        new Thread(() -> {
            int code = task.execute();
            new Handler(Looper.getMainLooper()).post(() -> {
                // If the view was destroyed before the reply came, the fields are gone, so the
                // result is dropped.
                if (getView() == null) return;
                saveButton.setEnabled(true);
                if (code != 1) {
                    // For example, a failure with code 5 and no API message shows
                    // header_load_error formatted with 5.
                    messageView.setText(task.errorMessage != null ? task.errorMessage : getString(R.string.header_load_error, code));
                } else if (body == null) {
                    titleInput.setText(task.result.optString("title"));
                    descriptionInput.setText(task.result.optString("description"));
                } else {
                    requireActivity().setResult(Activity.RESULT_OK);
                    requireActivity().finish();
                }
            });
        }).start();
    }
}
