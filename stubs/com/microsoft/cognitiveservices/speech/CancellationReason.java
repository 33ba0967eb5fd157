// Stand-in for the Speech SDK (not served here): why a recognition was canceled.
package com.microsoft.cognitiveservices.speech;

public enum CancellationReason {
    Error
}
