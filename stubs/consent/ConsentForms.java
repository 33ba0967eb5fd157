// Stand-in for the consent SDK's forms (a consent service, not rebuilt here): each form closes at once, giving consent.
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentForms {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private ConsentForms() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.of(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = ConsentInformation.of(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            // No form is shown and nothing is asked: a required status simply becomes obtained,
            // while the real SDK shows its form and records the user's answer, which may withhold
            // consent.
            if (information.consentStatus == ConsentInformation.REQUIRED) {
                information.consentStatus = ConsentInformation.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = ConsentInformation.of(activity);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                information.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                        ? null : new FormError("Privacy options form is not required")));
    }
}
