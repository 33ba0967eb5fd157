// Stand-in for the Speech SDK (not served here): how a service property reaches the service.
package com.microsoft.cognitiveservices.speech;

public enum ServicePropertyChannel {
    UriQueryParameter(0), HttpHeader(1);

    private final int value;

    ServicePropertyChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
