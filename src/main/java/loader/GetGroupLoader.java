/*
 * Loads one group from the API and stores it in the groups table. call requests groups/<id> on the
 * loader's background thread. A failing code is returned unchanged, with the task's error message
 * put into errorBody. On success one row of name, description, URLs and counts is inserted, and
 * call returns 1.
 */
package loader;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import contract.PepperContract;
import network.ApiLoader;
import sync.ApiTask;

/** Fetches the group of arg:group_id with its counts and stores it in the groups table. */
public class GetGroupLoader extends ApiLoader {
    public GetGroupLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        // A missing arg:group_id puts -1 into the path.
        ApiTask task = new ApiTask(getContext(), "GET", "groups/" + args.getLong("arg:group_id", -1L), null);
        int code = task.execute();
        if (code != 1) {
            errorBody.putString("message", task.errorMessage);
            return code;
        }
        JSONObject group = task.result;
        ContentValues values = new ContentValues();
        values.put("groups_id", group.optLong("id"));
        values.put("groups_name", group.optString("name"));
        // The description falls back to empty text, while the URL columns below fall back to null.
        values.put("groups_description", group.optString("description", ""));
        values.put("groups_pepper_url", group.optString("pepper_url", null));
        values.put("groups_icon_url", group.optString("icon_url", null));
        values.put("groups_hero_banner_url", group.optString("hero_banner_url", null));
        // Counts absent from the response are stored as 0.
        values.put("groups_active_deal_count", group.optLong("active_deal_count"));
        values.put("groups_active_voucher_count", group.optLong("active_voucher_count"));
        values.put("groups_thread_count", group.optLong("thread_count"));
        values.put("groups_comment_count", group.optLong("comment_count"));
        getContext().getContentResolver().insert(PepperContract.GROUPS_URI, values);
        return 1;
    }
}
