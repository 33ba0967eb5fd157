// Stand-in for the server-sent events client's stream under the app's name: hands on to the
// served okhttp-eventsource's BackgroundEventSource, which reads and reconnects on its own threads.
// Closing an open stream tells the handler, as the stream ending does.
package eventstream;

import com.launchdarkly.eventsource.background.BackgroundEventHandler;
import com.launchdarkly.eventsource.background.BackgroundEventSource;

import eventsource.EventSourceConfig;
import eventsource.MessageEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventSource {
    private final BackgroundEventSource source;
    private final EventSourceHandler handler;
    private final AtomicBoolean open;

    private EventSource(BackgroundEventSource source, EventSourceHandler handler, AtomicBoolean open) {
        this.source = source;
        this.handler = handler;
        this.open = open;
    }

    public void start() {
        source.start();
    }

    public void close() {
        source.close();
        if (open.getAndSet(false)) {
            try {
                handler.onClose();
            } catch (Exception e) {
                handler.onError(e);
            }
        }
    }

    public static class Builder {
        private final BackgroundEventSource.Builder builder;
        private final EventSourceHandler handler;
        private final AtomicBoolean open = new AtomicBoolean();

        public Builder(final EventSourceHandler handler, EventSourceConfig.Builder config) {
            this.handler = handler;
            builder = new BackgroundEventSource.Builder(new BackgroundEventHandler() {
                @Override
                public void onOpen() throws Exception {
                    open.set(true);
                    handler.onOpen();
                }

                @Override
                public void onClosed() throws Exception {
                    open.set(false);
                    handler.onClose();
                }

                @Override
                public void onMessage(String event, com.launchdarkly.eventsource.MessageEvent messageEvent) throws Exception {
                    handler.onMessage(event, new MessageEvent(messageEvent));
                }

                @Override
                public void onComment(String comment) throws Exception {
                    handler.onComment(comment);
                }

                @Override
                public void onError(Throwable t) {
                    handler.onError(t);
                }
            }, config.toEventSourceBuilder());
        }

        public EventSource build() {
            return new EventSource(builder.build(), handler, open);
        }
    }
}
