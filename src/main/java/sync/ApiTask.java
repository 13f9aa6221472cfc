package sync;

import android.content.Context;

import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.sync.base.Syncable;

import org.json.JSONObject;

/** One API call as a task: execute() gives its result code, and result the answer on success. */
public class ApiTask extends Syncable {
    private final String method;
    private final String path;
    private final JSONObject body;
    /**
     * Null until a call succeeds.
     */
    public JSONObject result;

    public ApiTask(Context context, String method, String path, JSONObject body) {
        super(context);
        this.method = method;
        this.path = path;
        this.body = body;
    }

    @Override
    public int performSync(SyncManager dataStore) throws SyncableException {
        // request throws on any failure, so 1 is returned only once result is set.
        result = dataStore.request(method, path, body);
        return 1;
    }
}
