// Stand-in for AndroidX WorkManager's WorkerParameters (not served here): what WorkManager hands each worker.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
