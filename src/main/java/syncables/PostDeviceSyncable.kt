package syncables

import android.content.Context
import com.pelnono.analytics.model.OcularContext
import com.pelnono.apps.android.api.sync.base.Syncable
import org.json.JSONObject
import sync.SyncManager

/**
 * Posts this device to the server: its push token, attribution ids, deferred deep link and screen
 * context, with the stored account's token (useStoredAccount) or the given one (none: the device
 * without an account). The server's id for the device is kept as device_id_from_server.
 */
class PostDeviceSyncable @JvmOverloads constructor(
    context: Context,
    private val useStoredAccount: Boolean,
    private val accessToken: String? = null,
    private val accessTokenSecret: String? = null,
    private val fcmToken: String? = null,
    private val adjustAdid: String? = null,
    private val batchInstallationId: String? = null,
    private val deferredDeepLink: String? = null,
    private val ocularContext: OcularContext? = null,
    listener: SyncListener<PostDeviceSyncable>? = null
) : Syncable(context, listener) {

    override fun performSync(dataStore: SyncManager): Int {
        // JSONObject.put with a null value removes the key, so any field left null is absent from
        // the body rather than sent as null.
        val body = JSONObject().put("fcm_token", fcmToken).put("adjust_adid", adjustAdid)
            .put("batch_installation_id", batchInstallationId).put("deferred_deep_link", deferredDeepLink)
            .put("ocular_context", ocularContext?.json)
        // With useStoredAccount the stored account's token is used and accessToken and
        // accessTokenSecret are ignored. Otherwise the given pair is used, and both may be null.
        val answer = if (useStoredAccount) dataStore.request("POST", "devices", body)
        else dataStore.request("POST", "devices", body, accessToken, accessTokenSecret)
        // getLong throws when the answer has no device_id, so nothing is stored then. apply()
        // writes asynchronously.
        context.getSharedPreferences("pepper_preferences", Context.MODE_PRIVATE).edit()
            .putLong("device_id_from_server", answer.getLong("device_id")).apply()
        // 1: the post went through.
        return 1
    }
}
