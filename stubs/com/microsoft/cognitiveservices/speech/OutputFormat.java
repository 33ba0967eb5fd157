// Stand-in for the Speech SDK (not served here): the result format a config asks for.
package com.microsoft.cognitiveservices.speech;

public enum OutputFormat {
    Simple, Detailed
}
