// Stand-in for the server-sent events client's retry backoff under the app's name: hands on to
// the served okhttp-eventsource's retry delay strategy.
package eventsource;

import com.launchdarkly.eventsource.DefaultRetryDelayStrategy;

import java.util.concurrent.TimeUnit;

public class BackoffStrategy {
    final DefaultRetryDelayStrategy strategy;

    BackoffStrategy(DefaultRetryDelayStrategy strategy) {
        this.strategy = strategy;
    }

    public BackoffStrategy withMaxDelay(long delay, TimeUnit unit) {
        return new BackoffStrategy(strategy.maxDelay(delay, unit));
    }
}
