/*
 * Loads one user from the API and caches them as rows of the users table, and gives subclasses a
 * shared request path for actions on that user. call(method, action, body, conflictCode) sends the
 * request to users/{id}{action}, turns HTTP 404, 410 and 409 into result codes, and on success
 * passes the answer to store. store replaces the user's cached rows with one row per top badge,
 * all through the content resolver.
 */
package request;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import contract.PepperContract;
import network.ApiLoader;
import sync.ApiTask;

/** Fetches the user of arg:user_id and stores their rows (one per top badge) in the users table. */
public class UserLoader extends ApiLoader {
    public static final int USER_DELETED = 61520;
    public static final int USER_NOT_FOUND = 61534;

    public UserLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        // A plain read, so a 409 answer comes back as 0.
        return call("GET", "", null, 0);
    }

    /** Calls users/{id}{action}; stores the user answered. A conflict (409) is the code given. */
    protected int call(String method, String action, JSONObject body, int conflictCode) {
        // Without arg:user_id the path carries -1.
        ApiTask task = new ApiTask(getContext(), method, "users/" + args.getLong("arg:user_id", -1L) + action, body);
        int code = task.execute();
        // Only 1 counts as success; any other code leaves the task's error message under message
        // in errorBody.
        if (code != 1) {
            errorBody.putString("message", task.errorMessage);
            // For example, FollowUserLoader passes 61444, so a 409 answer to a follow yields
            // 61444, while a 500 yields the task's own code.
            return task.statusCode == 404 ? USER_NOT_FOUND : task.statusCode == 410 ? USER_DELETED : task.statusCode == 409 ? conflictCode : code;
        }
        store(getContext(), task.result);
        return 1;
    }

    /** The user's rows: the user's fields with each top badge in order, or one row without a badge. */
    public static void store(Context context, JSONObject user) {
        // Missing fields fall back per call: optString with a null default leaves the column null,
        // plain optString gives an empty string, optLong gives 0 and optBoolean gives false,
        // stored as 0.
        long id = user.optLong("id");
        ContentValues values = new ContentValues();
        values.put("users_id", id);
        values.put("users_username", user.optString("username"));
        values.put("users_title", user.optString("title", null));
        values.put("users_title_style", user.optString("title_style", null));
        values.put("users_user_type_icon_url", user.optString("user_type_icon_url", null));
        values.put("users_status", user.optString("status", null));
        values.put("users_description", user.optString("description", null));
        values.put("users_icon_detail_url", user.optString("avatar_url", null));
        values.put("users_joined", user.optLong("joined"));
        values.put("users_followable", user.optBoolean("followable") ? 1 : 0);
        values.put("users_followed", user.optBoolean("followed") ? 1 : 0);
        values.put("users_messageable", user.optBoolean("messageable") ? 1 : 0);
        values.put("users_can_ignore", user.optBoolean("can_ignore") ? 1 : 0);
        values.put("users_ignored", user.optBoolean("ignored") ? 1 : 0);
        values.put("users_pepper_url", user.optString("pepper_url", null));
        values.put("user_statistics_deal_count", user.optLong("deal_count"));
        values.put("user_statistics_follower_count", user.optLong("follower_count"));
        JSONObject banner = user.optJSONObject("type_banner");
        // Banner columns are put only when type_banner is an object; otherwise every inserted row
        // leaves them out.
        if (banner != null) {
            values.put("user_type_banners_title", banner.optString("title"));
            values.put("user_type_banners_description", banner.optString("description"));
            values.put("user_type_banners_button_1_text", banner.optString("button_text"));
            values.put("user_type_banners_expanded_by_default", banner.optBoolean("expanded") ? 1 : 0);
            values.put("destinations_url", banner.optString("url", null));
        }
        // Old rows go first, so a user who now has fewer badges keeps no stale rows from an
        // earlier load.
        context.getContentResolver().delete(PepperContract.USERS_URI, "users_id = ?", new String[]{String.valueOf(id)});
        JSONArray badges = user.optJSONArray("badges");
        int count = badges == null ? 0 : badges.length();
        // At least one row is written: three badges give rows ordered 0, 1 and 2, and no badges
        // give one row at order 0 with null badge columns.
        for (int i = 0; i < Math.max(count, 1); i++) {
            JSONObject badge = i < count ? badges.optJSONObject(i) : null;
            // The same values object is reused for each row, so rows differ only in order and
            // badge columns; a badge entry that is not an object also gives null badge columns.
            values.put("users_top_badges_order", i);
            values.put("users_top_badges_badge_id", badge == null ? null : badge.optLong("id"));
            values.put("badges_uri_large_large", badge == null ? null : badge.optString("image_url", null));
            values.put("badges_image_greyscale_uri_large", badge == null ? null : badge.optString("image_greyscale_url", null));
            context.getContentResolver().insert(PepperContract.USERS_URI, values);
        }
    }
}
