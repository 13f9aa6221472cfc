/*
 * Background WorkManager job that posts the device's registration data. It gathers the FCM token,
 * optional query parameters and screen name from the input data, the Batch installation ID and the
 * Adjust ADID into one PostDeviceSyncable. The job runs that task on the IO dispatcher with
 * SyncManager as its data store, then logs and reports the task's error status if there is one.
 * doWork returns success in every case, so WorkManager does not retry after a failed post.
 */
package com.pelnono.apps.android.backgroundjob.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.adjust.sdk.Adjust
import com.batch.android.Batch
import com.google.firebase.messaging.FirebaseMessaging
import com.pelnono.analytics.model.OcularContext
import com.pelnono.apps.android.api.exception.ErrorSyncableException
import com.pelnono.apps.android.api.sync.base.Syncable
import errorlogging.ErrorLogger
import fcmtoken.FcmTokenFetcher
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ErrorReporter
import logging.LogLevel
import logging.Logger
import networkutils.NetworkUtils
import org.json.JSONObject
import syncables.PostDeviceSyncable
import sync.SyncManager
import task.SyncTask

internal class PostDeviceAndPreferencesWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val timeInMillis = System.currentTimeMillis()
        Logger.log(LogLevel.DEFAULT, TAG, "PostDeviceAndPreferences.doInBackground() $timeInMillis")

        val fcmToken = FcmTokenFetcher.fetch(FirebaseMessaging.getInstance(), applicationContext)
        // A missing extra gives null, which is passed on as deferredDeepLink or leaves
        // ocularContext null.
        val queryParams = inputData.getString("com.tippingcanoe.promodescuentos.extra:query_parameters");
        val screenName = inputData.getString("com.tippingcanoe.promodescuentos.extra:ocular_context_screen_name")
        // The screen name becomes a one-key JSON string, so "home" gives {"screen_name":"home"}. A
        // null screen name gives a null ocularContext.
        val ocularContext = screenName?.let { screenName ->
            JSONObject().apply {
                put("screen_name", screenName)
            }.toString()
        }?.let { json ->
            OcularContext(json, null)
        }

        val batchInstallationId = Batch.User.getInstallationID()
        val adjustAdid = Adjust.getAdid()

        val postDeviceSyncable = PostDeviceSyncable(
                applicationContext,
                true,
                fcmToken = fcmToken,
                adjustAdid = adjustAdid,
                batchInstallationId = batchInstallationId,
                deferredDeepLink = queryParams,
                ocularContext = ocularContext
        )
        val syncableListToProcess: Array<SyncTask> = arrayOf(postDeviceSyncable)
        withContext(Dispatchers.IO) {
            var resultCode = 0

            val syncManager = SyncManager.getInstance(applicationContext)

            // Processing the syncable list.
            for (i in syncableListToProcess.indices) {
                val task = syncableListToProcess[i]

                // Setting the data store to the syncable task.
                if (task is Syncable) {
                    task.dataStore = syncManager
                }

                resultCode = task.execute()
                // The loop stops at the first result code other than 1 or 2, and any later tasks
                // are skipped.
                if (resultCode != 1 && resultCode != 2) {
                    break
                }
            }

            resultCode
        }

        // Checking for errors.
        if (NetworkUtils.isErrorStatus(postDeviceSyncable.statusCode)) {
            ErrorLogger.getInstance()
                    .log(
                            String.format(
                                    Locale.getDefault(),
                                    "PostDeviceAndPreferencesWorker Error during postDevice operation: %d",
                                    postDeviceSyncable.statusCode
                            )
                    )

            val errorMessage = postDeviceSyncable.errorMessage

            // A null or empty message falls back to a generic text, so a report is still sent.
            if (!errorMessage.isNullOrEmpty()) {
                ErrorReporter.report(ErrorSyncableException(errorMessage))
            } else {
                ErrorReporter.report(ErrorSyncableException("Unknown error while processing postDevice service."))
            }
        }

        // Returns success even after an error.
        return Result.success()
    }

    companion object {

        private val TAG = PostDeviceAndPreferencesWorker::class.java.simpleName
    }
}
