package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.pelnono.apps.android.app.PepperApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app as the tests start it (robolectric.properties), with what the Android host does that Robolectric
 * does not: WorkManager keeps its instance in a static, so each test gets a fresh one, on an in-memory database,
 * whose tasks run only when the test asks (runWork), never behind another test's back; and the services that
 * the app started run when asked (runStartedServices).
 */
public class TestApplication extends PepperApplication {
    /**
     * WorkManager's executor and task executor only queue into this, and nothing runs until
     * runWork drains it.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET); // as the host does at install; Adjust checks it
        Configuration configuration = new Configuration.Builder().setExecutor(tasks::add).setTaskExecutor(tasks::add).build();
        // Must run before super.onCreate, which may reach WorkManager. It replaces the static
        // instance left by an earlier test, and the last argument selects the in-memory database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        super.onCreate();
    }

    /** Runs WorkManager's tasks and the main looper until the unique work is finished; returns its state. */
    public WorkInfo.State runWork(String uniqueWork) throws Exception {
        // Up to 3000 rounds of 10 ms, about 30 seconds, then it fails.
        for (int i = 0; i < 3000; i++) {
            // Asked again each round, because the query itself is answered by a queued task that
            // the drain below runs.
            ListenableFuture<List<WorkInfo>> infos = WorkManager.getInstance(this).getWorkInfosForUniqueWork(uniqueWork);
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first WorkInfo is checked. An empty list means the work is not enqueued
            // yet.
            if (infos.isDone() && !infos.get().isEmpty() && infos.get().get(0).getState().isFinished()) return infos.get().get(0).getState();
            Thread.sleep(10);
        }
        throw new AssertionError(uniqueWork + " did not finish");
    }

    /** Runs each service that the app started, until it stops itself; returns their names. */
    public static List<String> runStartedServices(Application app) throws Exception {
        List<String> names = new ArrayList<>();
        // Each intent is taken off the queue, so services started while one runs are picked up by
        // this same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            // Waits about ten seconds at most; a service that never stops itself is destroyed
            // anyway.
            StandIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            names.add(service.get().getClass().getSimpleName());
        }
        return names;
    }
}
