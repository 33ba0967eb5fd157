// Stand-in for Google Play services' "services not available" exception (not served here).
package com.google.android.gms.common;

public class d_2 extends Exception {
}
