package request;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

/** Mutes (arg:ignore true) or unmutes the user of arg:user_id; 61517: already muted, 61536: not muted. The result echoes arg:ignore. */
public class IgnoreUserLoader extends UserLoader {
    public IgnoreUserLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        // A missing arg:ignore reads as false, so it unmutes.
        boolean ignore = args.getBoolean("arg:ignore");
        // It is put before the call, so it is there whether the call succeeds or fails.
        errorBody.putBoolean("arg:ignore", ignore);
        return call("POST", "/mute", new JSONObject(Collections.singletonMap("mute", ignore)), ignore ? 61517 : 61536);
    }
}
