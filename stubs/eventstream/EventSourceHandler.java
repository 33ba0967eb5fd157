// Stand-in for the server-sent events client's handler under the app's name; EventSource hands
// the served okhttp-eventsource's callbacks on to it.
package eventstream;

import eventsource.MessageEvent;

public interface EventSourceHandler {
    void onOpen() throws Exception;

    void onClose() throws Exception;

    void onMessage(String event, MessageEvent messageEvent) throws Exception;

    void onComment(String comment) throws Exception;

    void onError(Throwable t);
}
