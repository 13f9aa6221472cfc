/*
 * Marks one activity as read. It builds a PepperActivityMarkReadTask from the activity id and type
 * id in the intent extras and runs it at once. The task goes through a loop over a task array:
 * each task first receives the shared SyncManager as its data store, and then execute is called on
 * it.
 */
package com.pelnono.apps.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnono.apps.android.api.sync.base.Syncable;

import java.util.ArrayList;

import background.BaseIntentService;

import sync.SyncManager;

import task.SyncTask;

import tasks.PepperActivityMarkReadTask;

public class PostPepperActivityMarkReadService extends BaseIntentService {

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getBaseContext();
        Bundle extras = intent.getExtras();

        if (extras != null) {

            long activityId = extras.getLong("com.tippingcanoe.promodescuentos.extra:activity_id", -1L);
            long activityTypeId = extras.getLong("com.tippingcanoe.promodescuentos.extra:activity_type_id", -1L);

            // Both ids must be 0 or more. A missing extra reads as -1 and stops the work, so an
            // incomplete intent sends nothing.
            if (activityId > -1L && activityTypeId > -1L) {
                PepperActivityMarkReadTask task = new PepperActivityMarkReadTask(
                        context,
                        activityId,
                        activityTypeId,
                        null
                );

                ArrayList<SyncTask> tasks = new ArrayList<>();
                tasks.add(task);
                SyncTask[] syncTasks = tasks.toArray(new SyncTask[tasks.size()]);
                SyncManager dataStore = SyncManager.getInstance(context);

                // Each task gets the shared sync manager as its data store before it runs.
                for (int i = 0; i < syncTasks.length; i++) {
                    SyncTask syncTask = syncTasks[i];

                    // Only tasks that are Syncable receive the data store; other SyncTask types
                    // run without one.
                    if (syncTask instanceof Syncable) {
                        ((Syncable) syncTask).dataStore = dataStore;
                    }

                    // stop at the first task whose result is neither 1 nor 2
                    int status = syncTask.execute();
                    if (status != 1 && status != 2) {
                        break;
                    }
                }
            }
        }
    }
}
