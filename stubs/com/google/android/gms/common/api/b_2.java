// Stand-in for Google Play services' API exception under its short name (not served here): a
// failure with its status code (16: cancelled, 10: developer error).
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    private final int statusCode;

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
