// Stand-in for the mobile ads library's AdRequest: the app's own requests.AdRequest under the library's name.
package com.google.android.gms.ads;

public class AdRequest extends requests.AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
