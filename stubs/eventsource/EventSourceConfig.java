// Stand-in for the server-sent events client's settings under the app's name: hands on to the
// served okhttp-eventsource's EventSource builder.
package eventsource;

import com.launchdarkly.eventsource.EventSource;

import java.util.concurrent.TimeUnit;

public class EventSourceConfig {
    public static class Builder {
        private final EventSource.Builder builder;

        public Builder(RequestBuilder request) {
            builder = new EventSource.Builder(request.strategy);
        }

        /** The first retry delay; the backoff grows it from there. */
        public Builder retryTime(long time, TimeUnit unit) {
            builder.retryDelay(time, unit);
            return this;
        }

        public Builder backoffStrategy(BackoffStrategy backoff) {
            builder.retryDelayStrategy(backoff.strategy);
            return this;
        }

        public EventSource.Builder toEventSourceBuilder() {
            return builder;
        }
    }
}
