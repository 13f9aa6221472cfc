package request;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

/** Follows (arg:follow true) or unfollows the user of arg:user_id; 61444: already following, 61487: not following. */
public class FollowUserLoader extends UserLoader {
    public FollowUserLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        // A missing arg:follow means follow.
        boolean follow = args.getBoolean("arg:follow", true);
        // The 409 code depends on the direction asked.
        return call("POST", "/follow", new JSONObject(Collections.singletonMap("follow", follow)), follow ? 61444 : 61487);
    }
}
