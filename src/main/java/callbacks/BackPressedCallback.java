package callbacks;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

/** Back on a screen (caseId names it: 8 the discussion form, 9 the feedback form) closes it. */
public class BackPressedCallback extends OnBackPressedCallback {
    private final int caseId;
    private final Activity activity;

    public BackPressedCallback(int caseId, Activity activity, boolean enabled) {
        super(enabled);
        this.caseId = caseId;
        this.activity = activity;
    }

    /**
     * Every caseId does the same thing here: the activity finishes.
     */
    @Override
    public void handleOnBackPressed() {
        activity.finish();
    }
}
