package tasks;

import android.content.Context;
import android.os.Bundle;

import com.pelnono.apps.android.api.sync.base.Syncable;

import java.util.ArrayList;
import java.util.List;

import sync.SyncManager;
import task.SyncTask;

/**
 * Runs its tasks in order on the shared SyncManager and stops at the first code other than 1 or 2. The
 * result bundle receives the error message of the task that stopped the batch.
 */
public class TaskBatch {
    /**
     * Callers fill this before run; tasks run in list order.
     */
    public final List<SyncTask> tasks = new ArrayList<>();
    private final Context context;
    private final Bundle resultBundle;

    public TaskBatch(Context context, Bundle resultBundle) {
        this.context = context;
        this.resultBundle = resultBundle;
    }

    public int run() {
        // One shared instance goes to every Syncable of the batch.
        SyncManager syncManager = SyncManager.getInstance(context);
        // An empty batch returns 0, which by SyncTask's codes is neither success nor
        // nothing-to-do.
        int result = 0;
        for (SyncTask task : tasks) {
            if (task instanceof Syncable) {
                ((Syncable) task).dataStore = syncManager;
            }
            result = task.execute();
            // 2 (nothing to do) lets the batch go on like 1.
            if (result != 1 && result != 2) {
                // Only a Syncable carries an errorMessage; other tasks leave the bundle unchanged.
                if (resultBundle != null && task instanceof Syncable) {
                    resultBundle.putString("error_message", ((Syncable) task).errorMessage);
                }
                break;
            }
        }
        // The code of the last task run.
        return result;
    }
}
