// Stand-in for Google Play services' CommonStatusCodes (not served here): the status codes that One Tap fails with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;
    public static final int CANCELED = 16;
}
