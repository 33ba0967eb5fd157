// Stand-in for AndroidX WorkManager's ListenableWorker (not served here): a unit of work with its context.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /** The outcome of one run. */
    public static class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}
