package com.pelnono.apps.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Your own profile's editor: opens the profile editor for your id (extra:user_id) and hands its result back to the caller. */
public final class AdvancedUserProfileEditionActivity extends Activity {
    private static final String EXTRA_USER_ID = "com.tippingcanoe.promodescuentos.extra:user_id";

    /** Started for request 49749, so that a saved edit (RESULT_OK) reloads the profile. */
    public static void launch(Activity activity, long userId) {
        activity.startActivityForResult(new Intent(activity, AdvancedUserProfileEditionActivity.class).putExtra(EXTRA_USER_ID, userId), 49749);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FORWARD_RESULT sends the editor's result straight to this screen's caller, so finishing
        // right away loses nothing.
        Intent intent = new Intent(this, BasicUserProfileEditionActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The editor reads the id under another key. A missing extra passes -1.
        startActivity(intent.putExtra("com.tippingcanoe.promodescuentos.user_id", getIntent().getLongExtra(EXTRA_USER_ID, -1L)));
        finish();
    }
}
