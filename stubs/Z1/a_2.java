// Stand-in for Google Play services' advertising-id client under the short name Helper calls: the same per-install id as advertising.AdvertisingIdHelper.
package Z1;

import android.content.Context;

import advertising.AdvertisingIdHelper;

import com.google.android.gms.common.d_2;

import java.io.IOException;

public class a_2 extends AdvertisingIdHelper.AdvertisingIdInfo {
    private a_2(AdvertisingIdHelper.AdvertisingIdInfo info) {
        super(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static a_2 a(Context context) throws IOException, d_2 {
        return new a_2(AdvertisingIdHelper.getAdvertisingIdInfo(context));
    }

    /** The advertising id. */
    public String a() {
        return getId();
    }
}
