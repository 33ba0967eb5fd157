// Stand-in for the server-sent events client's request under the app's name: hands on to the
// served okhttp-eventsource's HTTP connect strategy.
package eventsource;

import com.launchdarkly.eventsource.HttpConnectStrategy;

import java.util.concurrent.TimeUnit;

public class RequestBuilder {
    final HttpConnectStrategy strategy;

    RequestBuilder(HttpConnectStrategy strategy) {
        this.strategy = strategy;
    }

    /** The time allowed to connect. */
    public RequestBuilder timeout(long time, TimeUnit unit) {
        return new RequestBuilder(strategy.connectTimeout(time, unit));
    }

    public RequestBuilder header(String name, String value) {
        return new RequestBuilder(strategy.header(name, value));
    }
}
