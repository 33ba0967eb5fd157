// Stand-in for the server-sent events client's backoff factory under the app's name: the served
// okhttp-eventsource's default exponential backoff.
package eventsource;

import com.launchdarkly.eventsource.RetryDelayStrategy;

public class BackoffFactory {
    public static BackoffStrategy defaultBackoff() {
        return new BackoffStrategy(RetryDelayStrategy.defaultStrategy());
    }
}
