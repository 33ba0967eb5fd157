// Stand-in for Google Play services' advertising-id client (not served here): a per-install id, made once and kept in the app's own preferences, with limit-ad-tracking off.
package advertising;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdHelper {
    public static class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * No main-thread check, and neither declared exception is thrown, whereas the Play services
     * client throws IllegalStateException when called on the main thread.
     */
    public static synchronized AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return new AdvertisingIdInfo(id, false);
    }
}
