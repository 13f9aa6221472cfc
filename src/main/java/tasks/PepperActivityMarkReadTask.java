/*
 * Marks one inbox activity as read on the server by posting its type id to that activity's read
 * path, and reports success with code 1.
 */
package tasks;

import android.content.Context;

import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.sync.base.Syncable;

import org.json.JSONException;
import org.json.JSONObject;

import sync.SyncManager;

/** Marks one activity of the signed-in user's inbox (a notification) as read. */
public class PepperActivityMarkReadTask extends Syncable {
    private final long activityId;
    private final long activityTypeId;

    public PepperActivityMarkReadTask(Context context, long activityId, long activityTypeId, SyncListener listener) {
        super(context, listener);
        this.activityId = activityId;
        this.activityTypeId = activityTypeId;
    }

    @Override
    public int performSync(SyncManager dataStore) throws SyncableException {
        // The account is checked before the request is built or sent.
        dataStore.requireAccount();
        try {
            dataStore.request("POST", "notifications/" + activityId + "/read", new JSONObject().put("type_id", activityTypeId));
        } catch (JSONException e) {
            // Turns a failure to build the JSON body into the SyncableException that performSync
            // declares.
            throw new SyncableException(e);
        }
        // 1 means the task went through; the response body is not read.
        return 1;
    }
}
