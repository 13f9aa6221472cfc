/*
 * Loads one event from the API and writes it into the local events table through the content
 * resolver. call runs on the loader's background thread and requests events/<id>. On a failing
 * code it copies the task's error message into errorBody and returns that code. Otherwise it maps
 * the JSON fields onto column names, inserts one row and returns 1.
 */
package loader;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import contract.PepperContract;
import network.ApiLoader;
import sync.ApiTask;

/** Fetches the event of arg:event_id with its statistics and stores it in the events table (start date in ms). */
public class GetEventLoader extends ApiLoader {
    public GetEventLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        // A missing arg:event_id puts -1 into the path.
        ApiTask task = new ApiTask(getContext(), "GET", "events/" + args.getLong("arg:event_id", -1L), null);
        int code = task.execute();
        if (code != 1) {
            errorBody.putString("message", task.errorMessage);
            return code;
        }
        JSONObject event = task.result;
        ContentValues values = new ContentValues();
        values.put("events_id", event.optLong("id"));
        values.put("events_title", event.optString("title"));
        // Newlines become spaces, so a two-line description reads as one line; a missing one
        // becomes empty.
        values.put("events_description_without_line_breaks", event.optString("description", "").replace('\n', ' '));
        // A null fallback leaves a URL column null when the field is absent.
        values.put("events_pepper_url", event.optString("pepper_url", null));
        // The API's seconds become milliseconds; e.g. 1700000000 is stored as 1700000000000.
        values.put("events_start_date", event.optLong("start_date") * 1000);
        values.put("events_icon_detail_url", event.optString("icon_url", null));
        values.put("events_hero_banner_smartphone_url", event.optString("hero_banner_smartphone_url", null));
        values.put("events_hero_banner_table_url", event.optString("hero_banner_tablet_url", null));
        values.put("events_dashboard_logos_smartphone_url", event.optString("dashboard_logos_smartphone_url", null));
        values.put("events_dashboard_logos_tablet_url", event.optString("dashboard_logos_tablet_url", null));
        // Missing counts are stored as 0 by optLong.
        values.put("event_statistics_active_thread_count", event.optLong("active_thread_count"));
        values.put("event_statistics_merchant_count", event.optLong("merchant_count"));
        getContext().getContentResolver().insert(PepperContract.EVENTS_URI, values);
        return 1;
    }
}
