// Stand-in for the consent SDK's ConsentInformation (a consent service, not rebuilt here): consent required only under EEA.
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static ConsentInformation instance;

    private final Context application;
    int consentStatus = UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;

    private ConsentInformation(Context application) {
        this.application = application;
    }

    static synchronized ConsentInformation of(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Only the debug geography decides whether consent is required here, and the activity is
        // ignored; the real SDK asks its consent server and uses the device's actual region.
        boolean inEea = parameters.debugSettings != null
                && parameters.debugSettings.debugGeography == DebugSettings.DEBUG_GEOGRAPHY_EEA;
        new Handler(Looper.getMainLooper()).post(() -> {
            privacyOptions = inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            consentStatus = !inEea ? NOT_REQUIRED : consentStatus == OBTAINED ? OBTAINED : REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == NOT_REQUIRED || consentStatus == OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptions;
    }

    public void reset() {
        consentStatus = UNKNOWN;
        privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
