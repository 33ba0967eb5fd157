// Stand-in for the server-sent events client's request factory under the app's name: hands on
// to the served com.launchdarkly okhttp-eventsource.
package eventsource;

import com.launchdarkly.eventsource.ConnectStrategy;

import java.net.URI;

public class RequestFactory {
    public static RequestBuilder forUri(URI uri) {
        return new RequestBuilder(ConnectStrategy.http(uri));
    }
}
