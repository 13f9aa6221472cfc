/*
 * Sends one message to a conversation of the signed-in account as a JSON POST with the text, a
 * client token and an optional analytics context. Most HTTP failures go to the base Syncable
 * handling. 403 and 404 are turned into result codes chosen by the server's error code.
 */
package apitasks;

import android.content.Context;

import com.pelnono.analytics.model.OcularContext;
import com.pelnono.apps.android.api.exception.HttpStatusCodeSyncableException;
import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.sync.base.Syncable;

import org.json.JSONException;
import org.json.JSONObject;

import sync.SyncManager;

/**
 * Posts a message into a conversation. The server's refusals (sending to oneself, flood, an inactive,
 * limited or muted correspondent...) come back as the conversation result codes.
 */
public class PostMessageTask extends Syncable {
    private final String clientToken;
    private final long conversationId;
    private final String message;
    private final OcularContext ocularContext;

    public PostMessageTask(Context context, boolean notifyConversation, boolean isFirstMessage, int attachmentCount, int retryCount,
                           String clientToken, long conversationId, Long recipientId, String message, long threadConversationId,
                           OcularContext ocularContext, SyncListener listener) {
        super(context, listener);
        this.clientToken = clientToken;
        this.conversationId = conversationId;
        this.message = message;
        this.ocularContext = ocularContext;
    }

    @Override
    public int performSync(SyncManager dataStore) throws SyncableException {
        dataStore.requireAccount();
        try {
            // With no ocularContext the key is left out, because org.json's put with a null value
            // removes the key.
            dataStore.request("POST", "conversations/" + conversationId + "/messages", new JSONObject().put("content", message)
                    .put("client_token", clientToken).put("ocular_context", ocularContext == null ? null : ocularContext.getJson()));
        } catch (JSONException e) {
            // JSON building errors are rethrown as SyncableException, so callers see a single
            // failure type.
            throw new SyncableException(e);
        }
        return 1;
    }

    @Override
    public int handleHttpError(HttpStatusCodeSyncableException exception, int statusCode, ErrorCode errorCode) {
        if (statusCode != 403 && statusCode != 404) {
            return super.handleHttpError(exception, statusCode, errorCode);
        }
        // The status is kept on the task before the result code is chosen. Only 403 and 404 reach
        // this point.
        this.statusCode = statusCode;
        switch (errorCode) {
            case ERROR_CODE_20021: return 61451;
            case ERROR_CODE_20022: return 61477;
            case ERROR_CODE_20023: return 61488;
            case ERROR_CODE_20024: return 61455;
            case ERROR_CODE_20025: return 61527;
            case ERROR_CODE_20027: return 61480;
            case ERROR_CODE_20028: return 61534;
            case ERROR_CODE_20030: return 61535;
            // Any other error code under 403 or 404 falls back to this one result.
            default: return 61479;
        }
    }
}
