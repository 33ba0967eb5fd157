// Stand-in for the Speech SDK (not served here): ids of the properties a config or result holds.
package com.microsoft.cognitiveservices.speech;

public enum PropertyId {
    SpeechServiceConnection_InitialSilenceTimeoutMs(3200),
    SpeechServiceConnection_EndSilenceTimeoutMs(3201),
    SpeechServiceResponse_JsonResult(5000),
    Speech_SegmentationSilenceTimeoutMs(9002);

    private final int value;

    PropertyId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
