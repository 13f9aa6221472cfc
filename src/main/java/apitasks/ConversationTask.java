/*
 * Loads one conversation of the signed-in account from the API into the public result field.
 */
package apitasks;

import android.content.Context;

import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.sync.base.Syncable;

import org.json.JSONObject;

import sync.SyncManager;

/** Fetches a conversation of the signed-in user; result holds it. */
public class ConversationTask extends Syncable {
    private final long conversationId;
    public JSONObject result;

    public ConversationTask(Context context, long conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    @Override
    public int performSync(SyncManager dataStore) throws SyncableException {
        // The account is required before the GET is made, and 1 is returned once result holds the
        // response.
        dataStore.requireAccount();
        result = dataStore.request("GET", "conversations/" + conversationId, null);
        return 1;
    }
}
