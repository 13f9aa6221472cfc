/*
 * Sends the app's REST calls and turns their answers into JSON or exceptions. One shared instance
 * per application context builds each request from the base URL and a path. It adds the stored
 * account's token headers when both exist and runs the call on one OkHttpClient. Successful bodies
 * are parsed into a JSONObject. A status of 400 or more becomes an
 * HttpStatusCodeSyncableException, and transport failures are wrapped in SyncableException.
 */
package sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnono.apps.android.api.exception.AfterOkSyncableException;
import com.pelnono.apps.android.api.exception.AuthTokenRequiredSyncableException;
import com.pelnono.apps.android.api.exception.HttpStatusCodeSyncableException;
import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.sync.base.Syncable;
import com.tippingcanoe.promodescuentos.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The data store that tasks work on: the app's REST API (base URL from the setting "api_base_url",
 * else R.string.api_base_url), called with the account's token, and the context for the local cache.
 */
public class SyncManager {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Replaced rather than shared when a caller's application context differs from the one held.
     */
    private static SyncManager instance;

    public final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getBaseUrl() {
        // A stored api_base_url setting wins over the built-in resource.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("api_base_url", context.getString(R.string.api_base_url));
    }

    /** The stored account's token and secret, or throws when nobody is signed in. */
    public String[] requireAccount() throws AuthTokenRequiredSyncableException {
        SharedPreferences account = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        String token = account.getString("access_token", null), secret = account.getString("access_token_secret", null);
        // An empty token or secret counts as signed out, the same as a missing one.
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
            throw new AuthTokenRequiredSyncableException();
        }
        return new String[]{token, secret};
    }

    /** Calls the API with the stored account's token, when there is one. */
    public JSONObject request(String method, String path, JSONObject body) throws SyncableException {
        SharedPreferences account = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        // Missing tokens do not fail here; the call simply goes without the token headers.
        return request(method, path, body, account.getString("access_token", null), account.getString("access_token_secret", null));
    }

    public JSONObject request(String method, String path, JSONObject body, String accessToken, String accessTokenSecret) throws SyncableException {
        Request.Builder request = new Request.Builder().url(getBaseUrl() + path)
                .method(method, body == null ? (method.equals("GET") ? null : RequestBody.create("{}", JSON)) : RequestBody.create(body.toString(), JSON));
        // Both values must be non-null; if either is missing, neither header is sent.
        if (accessToken != null && accessTokenSecret != null) {
            request.header("X-Access-Token", accessToken).header("X-Access-Token-Secret", accessTokenSecret);
        }
        int status;
        String text;
        // try-with-resources closes the response, and the body is read before that happens.
        try (Response response = client.newCall(request.build()).execute()) {
            status = response.code();
            text = response.body().string();
        } catch (IOException e) {
            throw new SyncableException(e);
        }
        if (status >= 400) {
            throw httpError(status, text);
        }
        try {
            // An empty body, as in a 204 answer, gives an empty object; text that is not a JSON
            // object fails as AfterOkSyncableException.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new AfterOkSyncableException(e.getMessage());
        }
    }

    /** Requests an absolute URL, such as a tracking pixel, and drops the answer. */
    public void fetch(String url) throws SyncableException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is closed without being read, which releases the connection.
            response.body().close();
        } catch (IOException e) {
            throw new SyncableException(e);
        }
    }

    /** Reads {"error": {"code", "message", "validation": [{"parameter", "message"}]}}. */
    private static HttpStatusCodeSyncableException httpError(int status, String text) {
        JSONObject error = new JSONObject();
        try {
            error = new JSONObject(text).optJSONObject("error");
        } catch (JSONException ignored) {
        }
        // A body that does not parse, or has no error object, leaves the error empty: code 0, a
        // null message and empty lists.
        if (error == null) error = new JSONObject();
        ArrayList<String> messages = new ArrayList<>(), parameters = new ArrayList<>();
        JSONArray validation = error.optJSONArray("validation");
        // Messages and parameters stay parallel: index i of each comes from the same validation
        // entry.
        for (int i = 0; validation != null && i < validation.length(); i++) {
            parameters.add(validation.optJSONObject(i).optString("parameter"));
            messages.add(validation.optJSONObject(i).optString("message"));
        }
        return new HttpStatusCodeSyncableException(status, Syncable.ErrorCode.fromCode(error.optInt("code", 0)),
                error.optString("message", null), messages, parameters);
    }
}
