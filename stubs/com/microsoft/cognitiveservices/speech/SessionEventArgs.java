// Stand-in for the Speech SDK (not served here): a recognition session started or stopped.
package com.microsoft.cognitiveservices.speech;

public class SessionEventArgs {
}
