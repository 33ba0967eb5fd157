// Stand-in for AndroidX WorkManager's ExistingPeriodicWorkPolicy (not served here).
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    /** Cancels work queued under the same name and queues the new request. */
    CANCEL_AND_REENQUEUE
}
