/*
 * Handles taps on a profile header, picking the action from the int given at construction and
 * acting on the profile's user id. Follow goes through a loader, and a message goes through a
 * dialog and a background ApiTask. Share and badges use the profile's pepperUrl.
 */
package common;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import com.tippingcanoe.promodescuentos.R;

import org.json.JSONObject;

import java.util.Collections;

import profile.ProfileHeaderActivity;
import sync.ApiTask;
import util.UrlUtils;

/** A profile header's actions: 0 follow or unfollow, 1 message the user, 2 share the profile, 3 the user's badges. */
public class ButtonClickListener implements View.OnClickListener {
    private final ProfileHeaderActivity activity;
    private final int action;

    public ButtonClickListener(ProfileHeaderActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        long userId = activity.getEntityId();
        if (action == 0) {
            Bundle args = new Bundle(2);
            args.putLong("arg:user_id", userId);
            // The request asks for the opposite of the view's checked state as read during the
            // click; e.g. a checked view sends follow false.
            args.putBoolean("arg:follow", !((Checkable) view).isChecked());
            LoaderManager.getInstance(activity).initLoader(R.id.loader_post_user_follow, args, activity.apiLoaderCallbacks);
        } else if (action == 1) {
            EditText messageInput = new EditText(activity);
            new AlertDialog.Builder(activity).setTitle(R.string.user_message_title).setView(messageInput)
                    .setPositiveButton(R.string.user_message_send, (dialog, which) -> send(userId, messageInput.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else if (action == 2) {
            // Without a profile URL there is nothing to share, so the tap does nothing.
            if (activity.pepperUrl == null) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getTitle()).putExtra(Intent.EXTRA_TEXT, activity.pepperUrl);
            activity.startActivity(Intent.createChooser(shareIntent, null));
        } else if (activity.pepperUrl != null) {
            UrlUtils.openInBrowser(activity, activity.pepperUrl + "/badges");
        }
    }

    /** Posts the message to the user off the main thread; a toast tells how it went. */
    private void send(long userId, String message) {
        new Thread(() -> {
            ApiTask task = new ApiTask(activity, "POST", "users/" + userId + "/messages", new JSONObject(Collections.singletonMap("content", message)));
            // execute returns its result here, so the request runs on this worker thread. A result
            // of 1 shows the sent text; any other result shows the task's error message.
            String answer = task.execute() == 1 ? activity.getString(R.string.user_message_sent) : task.errorMessage;
            // The toast is posted to the main looper because it is shown from the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, answer, Toast.LENGTH_LONG).show());
        }).start();
    }
}
