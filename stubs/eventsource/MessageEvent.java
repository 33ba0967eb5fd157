// Stand-in for the server-sent events client's message under the app's name: hands on to the
// served okhttp-eventsource's MessageEvent.
package eventsource;

public class MessageEvent {
    private final com.launchdarkly.eventsource.MessageEvent event;

    public MessageEvent(com.launchdarkly.eventsource.MessageEvent event) {
        this.event = event;
    }

    public String getData() {
        return event.getData();
    }

    public String getLastEventId() {
        return event.getLastEventId();
    }
}
