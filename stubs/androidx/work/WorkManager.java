// Stand-in for AndroidX WorkManager (not served here): runs periodic work on the main looper, first at once, then at each period.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static WorkManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> uniqueWork = new HashMap<>();

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new WorkManager(appContext);
        }
        return instance;
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy, PeriodicWorkRequest request) {
        // CANCEL_AND_REENQUEUE: the work queued under this name stops, the new request starts.
        Runnable previous = uniqueWork.remove(uniqueWorkName);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    Worker worker = (Worker) request.workerClass
                            .getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(appContext, new WorkerParameters());
                    // Here doWork runs on the main thread and its Result is dropped, while
                    // WorkManager runs a Worker on a background thread and acts on the result.
                    worker.doWork();
                } catch (ReflectiveOperationException e) {
                    Log.e("WorkManager", "cannot run " + request.workerClass.getName(), e);
                }
                handler.postDelayed(this, request.intervalMillis);
            }
        };
        uniqueWork.put(uniqueWorkName, run);
        handler.post(run);
    }
}
