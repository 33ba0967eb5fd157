// Stand-in for the Speech SDK (not served here): one recognizer event and its listeners.
package com.microsoft.cognitiveservices.speech.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventHandlerImpl<T> {
    private final List<EventHandler<T>> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EventHandler<T> listener) {
        listeners.add(listener);
    }

    /** Calls every listener on the calling thread, in the order they were added. */
    public void fireEvent(Object sender, T e) {
        for (EventHandler<T> listener : listeners) {
            listener.onEvent(sender, e);
        }
    }
}
